/*
 * Shows a shop's details in a header above a list of the user's past apply records, with a button
 * to submit a new apply. onCreate builds a ListView with the header, then queues shopDetail and
 * listApply requests. Successful replies are posted to handleMessage as messages 1 and 0, which
 * fill the header and replace the adapter's rows. The button asks for confirmation, then
 * medicineApply sends addApply for the static shopID and reloads the list on success. shopID is
 * shared state set from outside this class and is read each time a request is built.
 */
package com.lanvalio.info.activity;

import activity.BaseActivity;
import activity.base.ActivityHandler;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvalio.R;
import com.lanvalio.info.model.ShopinfoModel;
import com.lanvalio.medicine.model.MedicineHisoryModel;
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

public class ShopInfoActivity extends BaseActivity {

	/**
	 * Static so SelfInfoFragment can set it from the patientDetail reply before this screen opens.
	 * While it is null, detail() sends nothing, and null or blank makes medicineApply show a toast
	 * instead of sending.
	 */
	public static String shopID;
	private TextView name,address,phone;
	private ListView listView;
	private DetailListAdapter adapter;
	/**
	 * Backing rows for the adapter, one per apply record. handleMessage refills it in place, so
	 * the adapter keeps reading the same list object.
	 */
	private List<MedicineHisoryModel.MedicineModelList> list=new ArrayList<MedicineHisoryModel.MedicineModelList>();
	private UIButton button;

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);	

		listView = new ListView(this);
		listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		listView.setDividerHeight(0);
		listView.setCacheColorHint(0);
		listView.setFadingEdgeLength(0);

		setContentView(listView);

		LayoutInflater mInflater = (LayoutInflater) 
				getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		// The header is added before setAdapter and sits above the apply rows; getCount does not
		// include it.
		View headerView = mInflater.inflate(R.layout.shop_info,null);
		listView.addHeaderView(headerView);	

		// 设置适配器
		adapter = new DetailListAdapter();
		listView.setAdapter(adapter);

		navigationBar.setTitle("我的药店");

		// Runs after the content view and header exist, and before detail(), list() and the button
		// setup below.
		FieldManger.initContext(this);
		// Both requests are queued together and their replies may arrive in either order;
		// handleMessage handles message 1 and message 0 independently.
		detail();
		list();
		button.setIcon(R.drawable.edit_bg, R.drawable.edit_bg, true);
		button.setText("购药申请", Color.WHITE,Color.GRAY);
		button.setTouchListener(new TouchEventListener() {

			@Override
			public void touchEvent(View sender, MotionEvent event) {
				new AlertDialog.Builder(ShopInfoActivity.this).setTitle("购药申请")
				.setMessage("是否要提交购药申请？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// shopID is read when the user confirms, so a value set after onCreate is
						// still used.
						medicineApply(shopID);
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
	 * Posts addApply with shopId=id. On code 0 it uses its own handler listener rather than this
	 * activity's handleMessage, so this message 0 never reaches the list-replacing branch. That
	 * listener shows the confirmation dialog and calls list() so the new record appears.
	 */
	private void medicineApply(final String id){
		if(id!=null&&id.trim().length()!=0){
			HttpConnection.getConnection().addRequest(new HttpRequest<BaseJsonModel>() {

				@Override
				public String getUrl() {


					return "addApply";
				}

				@Override
				public void onResult(BaseJsonModel t) {

					if (t.code==0) {
						ActivityHandler.getInstance(new ActivityHandler.ActivityHandlerListener() {

							@Override
							public void handleMessage(Message msg) {
								new AlertDialog.Builder(ShopInfoActivity.this).setTitle("购药申请")
								.setMessage("您的购药申请已发送至药店，稍后将电话通知您取药时间。")
								.setPositiveButton("确定", null).show();
								list();

							}
						}).sendMessage(0, t);

					}



				}

				@Override
				public Class<BaseJsonModel> getObjectType() {
					return BaseJsonModel.class;
				}

				@Override
				public List<NameValuePair> getParams() {
					List<NameValuePair> list = new ArrayList<NameValuePair>();
					list.add(new BasicNameValuePair("shopId", id));

					return list;
				}

				@Override
				public void onError(ErrorEnum e) {

				}
			});
		}
		else{
			ToastTool.showToast("该用户没有关联药店,无法申请");
		}
	}

	/**
	 * Fetches shopDetail with id=shopID and forwards a code-0 reply as message 1, which fills the
	 * header's name, address and phone.
	 */
	private void detail(){
		if(shopID!=null){
			HttpConnection.getConnection().addRequest(new HttpRequest<ShopinfoModel>() {

				@Override
				public String getUrl() {


					return "shopDetail";
				}

				@Override
				public void onResult(ShopinfoModel t) {

					if (t.code==0) {
						ActivityHandler.getInstance(ShopInfoActivity.this).sendMessage(1, t);
					}



				}

				@Override
				public Class<ShopinfoModel> getObjectType() {
					return ShopinfoModel.class;
				}

				@Override
				public List<NameValuePair> getParams() {
					List<NameValuePair> list = new ArrayList<NameValuePair>();
					list.add(new BasicNameValuePair("id", shopID));

					return list;
				}

				@Override
				public void onError(ErrorEnum e) {

				}
			});
		}
	}

	/**
	 * Fetches listApply with no parameters and forwards a code-0 reply as message 0. It is called
	 * from onCreate and again after a successful apply.
	 */
	private void list(){
		HttpConnection.getConnection().addRequest(new HttpRequest<MedicineHisoryModel>() {

			@Override
			public String getUrl() {


				return "listApply";
			}

			@Override
			public void onResult(MedicineHisoryModel t) {

				if (t.code==0) {
					ActivityHandler.getInstance(ShopInfoActivity.this).sendMessage(0, t);
				}



			}

			@Override
			public Class<MedicineHisoryModel> getObjectType() {
				return MedicineHisoryModel.class;
			}

			@Override
			public List<NameValuePair> getParams() {
				List<NameValuePair> list = new ArrayList<NameValuePair>();

				return list;
			}

			@Override
			public void onError(ErrorEnum e) {

			}
		});
	}

	@Override	
	public void handleMessage(Message msg) {
		// what 1 carries a ShopinfoModel and what 0 a MedicineHisoryModel; a null obj or any other
		// what is ignored.
		if(msg.what==1&&msg.obj!=null){
			ShopinfoModel model=(ShopinfoModel)msg.obj;
			name.setText(model.detail.name);
			address.setText(model.detail.address);
			phone.setText(model.detail.phone);
		}
		else if(msg.what==0&&msg.obj!=null){
			MedicineHisoryModel model=(MedicineHisoryModel)msg.obj;
			// Clearing first makes each reply replace the rows rather than append to them. For
			// example, 2 old records and a reply of 3 leave exactly 3.
			list.clear();
			for (MedicineHisoryModel.MedicineModelList mlist : model.list) {
				list.add(mlist);
			}
			// Without this call the ListView keeps the old count and rows.
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reads the outer list directly, so it shows whatever handleMessage last stored.
	 */
	class DetailListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Counts only apply rows. The header adds one more ListView row, so 3 records give 4
			// rows.
			return list!=null?list.size():0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A null convertView means there is no recycled row, so it inflates one and caches its
			// TextView in the tag. A recycled row reuses the cached holder and skips findViewById.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = ((LayoutInflater) parent.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.shop_adapter, null);
				holder.time=(TextView)convertView.findViewById(R.id.time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}


			// position is relative to the adapter, so the header does not shift it; position 0 is
			// the first record.
			holder.time.setText(list.get(position).createTime);

			return convertView;
		}

		public final class ViewHolder {
			public TextView time;
		}	
	}


}
