/*
 * Changes the user's password. save checks the three fields in order and shows the first problem
 * as a toast; only when all checks pass does it post oldPassword and newPassword to
 * modifyPassword. A zero code sends message 0 carrying the reply through ActivityHandler, and
 * handleMessage then shows a success toast and finishes. Other codes show the server's msg, and
 * network errors show a retry toast.
 */
package com.lanvalio.info.activity;

import activity.BaseActivity;
import activity.base.ActivityHandler;

import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.lanvalio.R;
import com.lanvalio.net.connect.HttpConnection;
import com.lanvalio.net.model.BaseJsonModel;
import com.lanvalio.net.request.HttpRequest;
import com.lanvalio.util.FieldManger;

import java.util.ArrayList;
import java.util.List;

import listener.TouchEventListener;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import ui.UIButton;

import util.ToastTool;

public class ModifyPasswordActivity extends BaseActivity {
    private EditText oldPassword,newPassword,confirmNewPassword;
    /**
     * Like the EditTexts, not assigned in this class; FieldManger.initContext(this) runs before
     * its first use.
     */
    private UIButton button;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_password);
        navigationBar.setTitle("修改密码");
        FieldManger.initContext(this);
        button.setIcon(R.drawable.edit_bg,R.drawable.button_bg,true);
        button.setText("保存", getResources().getColor(R.color.text_green) );
        button.setTouchListener(new TouchEventListener() {
            @Override
            public void touchEvent(View sender, MotionEvent event) {
                save();
            }
        });
    }


    private void save(){
        // Checks stop at the first failure: an empty old password is reported before an empty new
        // one, and so on. Example: new "abc" with confirmation "abd" passes the empty checks but
        // fails the match, so no request is sent.
        if(oldPassword.getText()==null || oldPassword.getText().toString().length()==0){
            ToastTool.showToast("请输旧密码");
        }else if(newPassword.getText()==null || newPassword.getText().toString().length()==0){
            ToastTool.showToast("请输入新密码");
        }else if(confirmNewPassword.getText()==null || confirmNewPassword.getText().toString().length()==0){
            ToastTool.showToast("请输入确认密码");
        }else if(!confirmNewPassword.getText().toString().equals(newPassword.getText().toString())){
            ToastTool.showToast("确认密码和新密码不一致，请重新输入");
        }else {
            // The confirmation is not sent; it is only compared locally, so the server receives
            // just the old and new values.
            HttpConnection.getConnection().addRequest(
                    new HttpRequest<BaseJsonModel>() {

                        @Override
                        public void onResult(BaseJsonModel t) {
                            // Failure codes show the server's own msg text rather than a fixed
                            // message.
                            if(t.code==0){
                                ActivityHandler.getInstance(ModifyPasswordActivity.this).sendMessage(0, t);
                            }else{
                                ToastTool.showToast(t.msg);
                            }
                        }

                        @Override
                        public String getUrl() {
                            return "modifyPassword";
                        }

                        @Override
                        public List<NameValuePair> getParams() {
                            List<NameValuePair> list = new ArrayList<NameValuePair>();
                            list.add(new BasicNameValuePair("oldPassword",
                                    oldPassword.getText().toString()));
                            list.add(new BasicNameValuePair(
                                    "newPassword",
                                    newPassword.getText().toString()));

                            return list;
                        }

                        @Override
                        public Class<BaseJsonModel> getObjectType() {
                            return BaseJsonModel.class;
                        }

                        @Override
                        public void onError(ErrorEnum e) {
                            ToastTool.showToast("网络异常，请稍后重试");
                        }
                    });

        }

    }

    @Override
    public void handleMessage(Message msg) {
        // A message with a null obj is ignored; the one sent from onResult is given the server
        // reply.
        if (msg.obj != null) {
            ToastTool.showToast("修改成功");
            finish();
        }
    }
}
