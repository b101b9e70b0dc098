/*
 * Shows the current doctor's details. onCreate sets up the layout and a right-hand "transfer"
 * button that opens TransferTreatmentActivity, then getInfo requests mainDoctorDetail with no
 * parameters. A successful reply is sent as message 0 through ActivityHandler, and handleMessage
 * copies its detail fields into the text views.
 */
package com.lanvalio.info.activity;

import activity.BaseActivity;
import activity.base.ActivityHandler;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lanvalio.R;
import com.lanvalio.info.model.DoctorInfoModel;
import com.lanvalio.net.connect.HttpConnection;
import com.lanvalio.net.request.HttpRequest;
import com.lanvalio.util.FieldManger;

import java.util.ArrayList;
import java.util.List;

import listener.TouchEventListener;

import org.apache.http.NameValuePair;

public class DoctorInfoActivity extends BaseActivity {
    /**
     * None of these views is assigned in this class; they are used only after
     * FieldManger.initContext(this) has run in onCreate.
     */
    private TextView name, post, doctorId, hospitalName, gender;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doctor_info);
        navigationBar.setTitle("我的医生");
        FieldManger.initContext(this);
        navigationBar.setRightView(R.drawable.transparent_bg,
                R.drawable.transparent_bg, "转诊", Color.WHITE, Color.GRAY);
        navigationBar.setListener(new TouchEventListener() {
            @Override
            public void touchEvent(View sender, MotionEvent event) {
                toNextActivity(TransferTreatmentActivity.class);
            }
        });
        getInfo();
    }

    private void getInfo() {
        HttpConnection.getConnection().addRequest(
                new HttpRequest<DoctorInfoModel>() {

                    @Override
                    public void onResult(DoctorInfoModel t) {
                        // Only a zero code is passed on; other codes, like network errors, leave
                        // the screen showing its layout text.
                        if (t.code == 0) {
                            ActivityHandler.getInstance(DoctorInfoActivity.this)
                                    .sendMessage(0, t);
                        }
                    }

                    @Override
                    public String getUrl() {
                        return "mainDoctorDetail";
                    }

                    @Override
                    public List<NameValuePair> getParams() {
                        List<NameValuePair> list = new ArrayList<NameValuePair>();
                        return list;
                    }

                    @Override
                    public Class<DoctorInfoModel> getObjectType() {
                        return DoctorInfoModel.class;
                    }

                    @Override
                    public void onError(ErrorEnum e) {

                    }
                });

    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.obj != null) {
            // Reads detail from the DoctorInfoModel sent with message 0; a null obj leaves the
            // views unchanged.
            DoctorInfoModel.DoctorInfo model = ((DoctorInfoModel) msg.obj).detail;
            name.setText(model.name);
            // A null post or hospitalName shows as "---" instead of an empty field.
            post.setText(model.post==null?"---":model.post);
            // The numeric id is turned into a String because TextView.setText(int) would treat the
            // number as a string resource id.
            doctorId.setText(String.valueOf(model.id));
            gender.setText(model.gender);
            hospitalName.setText(model.hospitalName==null?"---":model.hospitalName);
        }
    }
}
