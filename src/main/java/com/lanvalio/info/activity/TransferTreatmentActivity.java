/*
 * Collects one ID typed by the user and submits it as a transfer request. The OK button opens a
 * progress dialog and calls getInfo. getInfo rejects blank input, or queues an addTranser request
 * that carries the trimmed text as code. A code-0 reply reaches handleMessage, which reports
 * success and closes the screen. Other replies and network errors show a toast and leave the
 * screen open. Cancel closes the screen without sending anything.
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

public class TransferTreatmentActivity extends BaseActivity {
	private EditText editText;
	private UIButton buttonOk,buttonCancel;

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.transfer_treatment);
		navigationBar.setTitle("转诊申请");

		FieldManger.initContext(this);

		buttonOk.setIcon(R.drawable.edit_bg, R.drawable.button_bg, true);
		buttonOk.setText("提交申请",getResources().getColor(R.color.text_green));

		buttonCancel.setIcon(R.drawable.edit_bg, R.drawable.button_bg, true);
		buttonCancel.setText("取消",getResources().getColor(R.color.text_gray));

		// Finishes directly; no request or progress dialog is involved.
		buttonCancel.setTouchListener(new TouchEventListener() {

			@Override
			public void touchEvent(View sender, MotionEvent event) {
				finish();
			}
		});

		buttonOk.setTouchListener(new TouchEventListener() {

			@Override
			public void touchEvent(View sender, MotionEvent event) {
				// The progress dialog opened here is closed on the empty-input path, in onResult and
				// onError, and again in handleMessage.
				showProgressMum();
				getInfo();
			}
		});
	}

	private void getInfo(){
		// Empty or blank input is rejected here. The value actually sent is the trimmed text read
		// later in getParams.
		if(editText.getText()!=null&&editText.getText().toString().trim().length()!=0){
			HttpConnection.getConnection().addRequest(new HttpRequest<BaseJsonModel>() {

				@Override
				public String getUrl() {


					// Request path for the submission; the reply drives what happens next.
					return "addTranser";
				}

				@Override
				public void onResult(BaseJsonModel t) {

					// Only code 0 goes through the handler to handleMessage. Other codes show the
					// server's msg and keep the screen open for another try.
					if (t.code==0) {
						ActivityHandler.getInstance(TransferTreatmentActivity.this).sendMessage(0, t);
					}
					else {
						ToastTool.showToast(t.msg);
					}
					closeProgressMum();

				}

				@Override
				public Class<BaseJsonModel> getObjectType() {
					return BaseJsonModel.class;
				}

				@Override
				public List<NameValuePair> getParams() {
					List<NameValuePair> list = new ArrayList<NameValuePair>();
					list.add(new BasicNameValuePair("code", editText.getText().toString().trim()));

					return list;
				}

				@Override
				public void onError(ErrorEnum e) {
					closeProgressMum();
					ToastTool.showToast("网络异常，请稍后重试");
				}
			});
		}

		else{
			closeProgressMum();
			ToastTool.showToast("请输入医生ID");
		}
	}


	@Override
	public void handleMessage(Message msg) {
		// A non-null obj here is the code-0 reply sent from onResult, so success is reported and
		// the screen finishes.
		closeProgressMum();
		if(msg.obj!=null){
			ToastTool.showToast("申请成功");
			finish();
		}

	}
}
