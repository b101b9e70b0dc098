/*
 * Displays the patient's profile held in the static model field, which InfoEditActivity reads to
 * prefill its form and updates after a successful save. onResume redraws from that field each
 * time, so edits show on return, and the edit icon opens InfoEditActivity.
 */
package com.lanvalio.info.activity;

import activity.BaseActivity;

import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvalio.R;
import com.lanvalio.info.model.PatientInfoModel;
import com.lanvalio.util.FieldManger;

import listener.TouchEventListener;

import util.ShapeBackground;
import util.StringUtils;

public class InfoActivity extends BaseActivity {
    /**
     * Shared across activities; while it is null, handleMessage leaves the views with their layout
     * text.
     */
    public static PatientInfoModel.PatientInfo model;

    private TextView name, gender, birthday, idNo, contact,
            otherContactor, otherContact;
    private LinearLayout mainTop;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.self_info);
        navigationBar.setTitle("我的资料");
        FieldManger.initContext(this);
        // Background shape built from color 0xFF056464 and 8 dp converted to pixels.
        mainTop.setBackgroundDrawable(ShapeBackground.getShapeBackground()
                .getShape(0xFF056464, 0xFF056464, StringUtils.dipToPx(8)));
        navigationBar.setRightView(R.drawable.icon_edit, R.drawable.icon_edit_focus, "",
                0xFF000000, 0xFF000000);
        navigationBar.setListener(new TouchEventListener() {
            @Override
            public void touchEvent(View sender, MotionEvent event) {
                toNextActivity(InfoEditActivity.class);
            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        // handleMessage ignores its argument, so passing null just re-renders from model.
        handleMessage(null);
    }

    @Override
    public void handleMessage(Message msg) {
        if (model != null) {
            name.setText(model.name);
            gender.setText(model.gender);
            birthday.setText(model.birthday);
            idNo.setText(model.idNo);
            contact.setText(model.contact);
            otherContactor.setText(model.otherContactor);
            otherContact.setText(model.otherContact);
        }
    }

}
