/*
 * Edits the patient profile stored in InfoActivity.model. onCreate fills the form from it, the
 * gender row opens GenderActivity with request code 91, and the save icon calls saveInfo. saveInfo
 * posts name, gender, contact, otherContactor and otherContact to editPatientInfo. On a zero code
 * it copies the form back into InfoActivity.model and sends message 1; handleMessage then shows a
 * saved toast and finishes, so InfoActivity redraws the new values in onResume.
 */
package com.lanvalio.info.activity;

import activity.BaseActivity;
import activity.base.ActivityHandler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvalio.R;
import com.lanvalio.info.model.PatientInfoModel;
import com.lanvalio.net.connect.HttpConnection;
import com.lanvalio.net.model.BaseJsonModel;
import com.lanvalio.net.request.HttpRequest;
import com.lanvalio.util.FieldManger;

import java.util.ArrayList;
import java.util.List;

import listener.TouchEventListener;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import util.ToastTool;

public class InfoEditActivity extends BaseActivity {
    private EditText contact, otherContactor,
            otherContact;

    private TextView name, gender;

    private RelativeLayout line2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.self_info_edit);
        // The view fields are not assigned anywhere else in this class, so this call must come
        // before their first use just below.
        FieldManger.initContext(this);
        navigationBar.setTitle("编辑资料");
        navigationBar.setRightView(R.drawable.icon_save, R.drawable.icon_save, "",
                0xFF000000, 0xFF000000);
        navigationBar.setListener(new TouchEventListener() {
            @Override
            public void touchEvent(View sender, MotionEvent event) {
                saveInfo();
            }
        });
        // InfoActivity.model must be set before this screen opens, since its fields are read here
        // without a null check.
        PatientInfoModel.PatientInfo model = InfoActivity.model;
        name.setText(model.name);
        gender.setText(model.gender);
        otherContact.setText(model.otherContact);
        contact.setText(model.contact);
        otherContactor.setText(model.otherContactor);
        line2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 91 must match the requestCode checked in onActivityResult, where the picked
                // gender comes back.
                toNextActivityForResult(GenderActivity.class, 91);
            }
        });
    }

    private void saveInfo() {
        HttpConnection.getConnection().addRequest(
                new HttpRequest<BaseJsonModel>() {

                    @Override
                    public void onResult(BaseJsonModel t) {
                        if (t.code == 0) {
                            // keep the shared profile in sync with the saved values
                            InfoActivity.model.gender = gender.getText().toString();
                            InfoActivity.model.name = name.getText().toString();
                            InfoActivity.model.contact = contact.getText().toString();
                            InfoActivity.model.otherContactor = otherContactor
                                    .getText().toString();
                            InfoActivity.model.otherContact = otherContact
                                    .getText().toString();
                            // This is the only message this class sends, and handleMessage treats
                            // any message as a completed save.
                            ActivityHandler.getInstance(InfoEditActivity.this)
                                    .sendMessage(1, t);
                        } else {
                            ToastTool.showToast(t.msg);
                        }
                    }

                    @Override
                    public String getUrl() {
                        return "editPatientInfo";
                    }

                    @Override
                    public List<NameValuePair> getParams() {
                        List<NameValuePair> list = new ArrayList<NameValuePair>();
                        // The keys are the plain names, since the leading empty string adds
                        // nothing. The values are read from the form at the time getParams is
                        // called.
                        list.add(new BasicNameValuePair(""
                                + "name", name.getText().toString()));
                        list.add(new BasicNameValuePair(
                                ""+ "gender", gender.getText()
                                .toString()));
                        list.add(new BasicNameValuePair(
                                ""+ "contact", contact
                                .getText().toString()));
                        list.add(new BasicNameValuePair(
                                ""+ "otherContactor",
                                otherContactor.getText().toString()));
                        list.add(new BasicNameValuePair(
                                ""+ "otherContact",
                                otherContact.getText().toString()));
                        return list;
                    }

                    @Override
                    public Class<BaseJsonModel> getObjectType() {
                        return BaseJsonModel.class;
                    }

                    @Override
                    public void onError(ErrorEnum e) {
                        // A network failure only shows a retry toast; the form and
                        // InfoActivity.model stay as they were.
                        ToastTool.showToast("网络异常，请稍后重试");
                    }
                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results for request code 91 with RESULT_OK update gender; a cancelled pick keeps
        // the current text.
        if (requestCode == 91) {
            if (resultCode == Activity.RESULT_OK) {
                gender.setText(data.getExtras().getString("gender"));
            }
        }

    }

    @Override
    public void handleMessage(Message msg) {
        ToastTool.showToast("保存成功");
        finish();
    }

}
