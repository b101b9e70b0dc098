/*
 * Builds the personal menu tab: it loads the patient's details, shows the name and ID number, and
 * links rows to the profile, doctor, shop and password screens plus a logout action.
 * onActivityCreated sets up the view and starts getInfo. getInfo's successful reply sets
 * ShopInfoActivity.shopID and, through handleMessage, InfoActivity.model, so those screens rely on
 * this request having completed. Logout asks for confirmation, sends logout, then replaces the
 * current fragment with LoginFragment whether the request succeeds or fails.
 */
package com.lanvalio.info.fragment;

import activity.BaseFragment;
import activity.base.ActivityHandler;
import activity.base.StackController;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvalio.MainActivity;
import com.lanvalio.R;
import com.lanvalio.info.activity.DoctorInfoActivity;
import com.lanvalio.info.activity.InfoActivity;
import com.lanvalio.info.activity.ModifyPasswordActivity;
import com.lanvalio.info.activity.ShopInfoActivity;
import com.lanvalio.info.model.PatientInfoModel;
import com.lanvalio.login.fragment.LoginFragment;
import com.lanvalio.net.connect.HttpConnection;
import com.lanvalio.net.model.BaseJsonModel;
import com.lanvalio.net.request.HttpRequest;
import com.lanvalio.util.FieldManger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

import ui.bell.ViewSelector;

import util.ToastTool;

public class SelfInfoFragment extends BaseFragment {
	
	/**
	 * Clickable rows: line1 opens InfoActivity, line2 DoctorInfoActivity, line3 ShopInfoActivity,
	 * line5 ModifyPasswordActivity, and line6 the logout dialog.
	 */
	private RelativeLayout line1, line2, line3, line5, line6;
	private TextView name, idNo;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(R.layout.self_info_main);
		hideNavigationBar(true);
		FieldManger.initContext(this);
		navigationBar.setTitle("我的");
		// Sent before the row listeners are set; the reply arrives later through handleMessage.
		getInfo();


		line1.setBackgroundDrawable(ViewSelector.newSelector(getActivity(),
				R.drawable.list_selector, R.drawable.list_selector));
		line1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StackController.getInstance().getMainUIActivity()
						.toNextActivity(InfoActivity.class);

			}
		});

		line2.setBackgroundDrawable(ViewSelector.newSelector(getActivity(),
				R.drawable.list_selector, R.drawable.list_selector));
		line2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StackController.getInstance().getMainUIActivity()
						.toNextActivity(DoctorInfoActivity.class);

			}
		});

		line3.setBackgroundDrawable(ViewSelector.newSelector(getActivity(),
				R.drawable.list_selector, R.drawable.list_selector));
		line3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ShopInfoActivity reads the static shopID that getInfo sets. If patientDetail has
				// not succeeded yet, it sees whatever value shopID held before.
				StackController.getInstance().getMainUIActivity()
						.toNextActivity(ShopInfoActivity.class);

			}
		});


		line5.setBackgroundDrawable(ViewSelector.newSelector(getActivity(),
				R.drawable.list_selector, R.drawable.list_selector));

		line5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StackController.getInstance().getMainUIActivity()
						.toNextActivity(ModifyPasswordActivity.class);

			}
		});

		line6.setBackgroundDrawable(ViewSelector.newSelector(getActivity(),
				R.drawable.list_selector, R.drawable.list_selector));

		line6.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(getActivity()).setTitle("注销确认")
						.setMessage("是否要注销登录？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the positive button logs out; the negative button just closes the
						// dialog.
						loginOut();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();

			}
		});
	}

	/**
	 * Sends patientDetail with no parameters. On code 0 it first copies the patient's shopId into
	 * ShopInfoActivity.shopID, then posts the model as message 0. Other codes change nothing, and
	 * network errors show a toast.
	 */
	private void getInfo() {
		HttpConnection.getConnection().addRequest(
				new HttpRequest<PatientInfoModel>() {

					@Override
					public String getUrl() {

						return "patientDetail";
					}

					@Override
					public void onResult(PatientInfoModel t) {

						if (t.code == 0) {
							ShopInfoActivity.shopID=t.detail.shopId;
							ActivityHandler.getInstance(SelfInfoFragment.this).sendMessage(0, t);
						}

					}

					@Override
					public Class<PatientInfoModel> getObjectType() {
						return PatientInfoModel.class;
					}

					@Override
					public List<NameValuePair> getParams() {
						List<NameValuePair> list = new ArrayList<NameValuePair>();


						return list;
					}

					@Override
					public void onError(ErrorEnum e) {
						ToastTool.showToast("网络异常，请稍后重试");
					}
				});
	}

	/**
	 * Sends logout. A server reply of any code and a network error both lead to the same toast and
	 * the switch of MainActivity's fragment to LoginFragment, so the local return to login does
	 * not depend on the server. The switch runs inside a handler listener rather than directly in
	 * the callback.
	 */
	private void loginOut() {
		HttpConnection.getConnection().addRequest(
				new HttpRequest<BaseJsonModel>() {

					@Override
					public String getUrl() {

						return "logout";
					}

					@Override
					public void onResult(BaseJsonModel t) {
						ActivityHandler.getInstance(new ActivityHandler.ActivityHandlerListener() {

							@Override
							public void handleMessage(Message msg) {
								ToastTool.showToast("注销成功！");
								((MainActivity)getActivity()).replaceFragment(new LoginFragment());
							}
						}).sendEmptyMessage(0);



					}

					@Override
					public Class<BaseJsonModel> getObjectType() {
						return BaseJsonModel.class;
					}

					@Override
					public List<NameValuePair> getParams() {
						List<NameValuePair> list = new ArrayList<NameValuePair>();
						return list;
					}

					@Override
					public void onError(ErrorEnum e) {
						ActivityHandler.getInstance(new ActivityHandler.ActivityHandlerListener() {

							@Override
							public void handleMessage(Message msg) {
								ToastTool.showToast("注销成功！");
								((MainActivity)getActivity()).replaceFragment(new LoginFragment());
							}
						}).sendEmptyMessage(0);

					}
				});
	}


	@Override
	public void handleMessage(Message msg) {
		// Casts obj to PatientInfoModel; getInfo is the only code shown that sends to this
		// handler. The detail is stored in InfoActivity.model for the screen opened from line1,
		// then the name and ID number are shown.
		PatientInfoModel model = (PatientInfoModel) msg.obj;
		InfoActivity.model = model.detail;
		name.setText(model.detail.name);
		idNo.setText(model.detail.idNo);

	}

}
