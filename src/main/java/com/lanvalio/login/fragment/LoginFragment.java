/*
 * Login screen for the patient role: it prefills both inputs from the USER_PATIENT preferences,
 * checks both are non-blank when the login button is touched, then queues a login request. On a
 * zero result code the session id goes into HttpConnection.SESSION_ID, the main activity switches
 * to MedicineHistoryFragment and the typed values are written back to the same preferences for the
 * next prefill. Each server or network outcome closes the progress indicator that the touch
 * handler opened.
 */
package com.lanvalio.login.fragment;

import activity.BaseFragment;
import activity.base.ActivityHandler;
import activity.base.StackController;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.lanvalio.R;
import com.lanvalio.login.model.LoginModel;
import com.lanvalio.medicine.fragment.MedicineHistoryFragment;
import com.lanvalio.net.connect.HttpConnection;
import com.lanvalio.net.request.HttpRequest;
import com.lanvalio.util.FieldManger;

import java.util.ArrayList;
import java.util.List;

import listener.TouchEventListener;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import ui.UIButton;

import util.ToastTool;

public class LoginFragment extends BaseFragment {
	private EditText phone;
	private EditText passWord;
	private UIButton login;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(R.layout.login_main);
		hideToolBar(true);
		hideNavigationBar(true);
		// The three view fields are used just below and have no other assignment in this class, so
		// this call must follow setContentView and come before the first use of login.
		FieldManger.initContext(this);
		login.setIcon(R.drawable.login_button_bg, R.drawable.login_button_bg,
				true);
		login.setText("登录", Color.WHITE, Color.GRAY);
		login.setTouchListener(new TouchEventListener() {

			@Override
			public void touchEvent(View sender, MotionEvent event) {
				// Blank or whitespace-only input stops here with a toast, before any progress
				// indicator is shown, so this path needs no close call.
				if (phone.getText() == null
						|| phone.getText().toString().trim().length() == 0) {
					ToastTool.showToast("请输入身份证号码");
					return;
				}
				if (passWord.getText() == null
						|| passWord.getText().toString().trim().length() == 0) {
					ToastTool.showToast("请输入密码");
					return;
				}
				showProgressMum();
				login();

			}

		});
		
		String nameStr;
		String password;
		FragmentActivity activity = getActivity();
		SharedPreferences preference = activity.getSharedPreferences(
				"USER_PATIENT", Context.MODE_PRIVATE);
		// Empty-string defaults plus the trim checks below leave a field untouched when nothing
		// usable was saved.
		nameStr = preference.getString("name", "");
		password = preference.getString("password", "");
		if(nameStr!=null&&nameStr.trim().length()>0)
		{
			phone.setText(nameStr);
		}
		if(password!=null&&password.trim().length()>0)
		{
			passWord.setText(password);
		}
		
	}
	

	

	private void login() {
		HttpConnection.getConnection().addRequest(
				new HttpRequest<LoginModel>() {

					@Override
					public String getUrl() {
						return "login";
					}

					@Override
					public void onResult(LoginModel t) {
						if (t.code == 0) {
							// Kept in HttpConnection's static field rather than in this fragment.
							HttpConnection.SESSION_ID = t.jsessionid;
							// Closing progress, swapping fragments, restoring the bars and saving
							// preferences run in a message posted to ActivityHandler, not inside
							// the network callback.
							ActivityHandler
									.getInstance(
											new ActivityHandler.ActivityHandlerListener() {

												@Override
												public void handleMessage(
														Message msg) {
													closeProgressMum();
													ToastTool.showToast("登录成功");
													StackController
															.getInstance()
															.getMainUIActivity()
															.replaceFragment(
																	new MedicineHistoryFragment());
													hideToolBar(false);
													hideNavigationBar(false);
													//将用户名和密码存入本地
													SharedPreferences sp = getActivity().getSharedPreferences("USER_PATIENT", Context.MODE_PRIVATE);
											        SharedPreferences.Editor editor = sp.edit();
											        // Saves the raw field text, while getParams sends
											        // trimmed values, so padded input comes back padded
											        // on the next prefill.
											        editor.putString("name", phone.getText().toString());
											        editor.putString("password", passWord.getText().toString());
											        editor.commit();
														
												}
											}).sendEmptyMessage(0);

						} else {
							ToastTool.showToast(t.msg);
							closeProgressMum();
						}
					}

					@Override
					public Class<LoginModel> getObjectType() {
						return LoginModel.class;
					}

					@Override
					public List<NameValuePair> getParams() {
						// Field text is read when the request builds its parameters; role is
						// always sent as patient.
						List<NameValuePair> list = new ArrayList<NameValuePair>();
						list.add(new BasicNameValuePair("name", phone.getText()
								.toString().trim()));
						list.add(new BasicNameValuePair("password", passWord
								.getText().toString().trim()));
						list.add(new BasicNameValuePair("role", "patient"));
						return list;
					}

					@Override
					public void onError(HttpRequest.ErrorEnum e) {
						// Closes the progress indicator so the screen stays usable after a network
						// failure.
						closeProgressMum();
						ToastTool.showToast("网络异常，请稍后重试");
					}
				});
	}
}
