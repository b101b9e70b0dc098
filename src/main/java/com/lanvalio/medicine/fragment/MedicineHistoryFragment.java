/*
 * Shows the patient's medicine records as a paged, pull-to-refresh list grouped under date
 * headers, and lets the user send a purchase application to the linked shop. list() asks the
 * server for one page starting at begin. A successful reply goes through ActivityHandler to
 * handleMessage, which flattens each dated group into one section row plus its item rows in the
 * shared list, advances begin and updates the footer. onRefresh resets the paging state so the
 * next reply replaces the rows, while onLoadMore makes the next reply append to them. The
 * title-bar button first finds a shop id, cached or fetched, then asks for confirmation before
 * posting the application.
 */
package com.lanvalio.medicine.fragment;

import activity.BaseFragment;
import activity.base.ActivityHandler;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvalio.R;
import com.lanvalio.info.activity.ShopInfoActivity;
import com.lanvalio.info.model.PatientInfoModel;
import com.lanvalio.medicine.activity.PrescriptionDetailActivity;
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
import ui.listview.DragRefreshListView;
import ui.listview.PinnedSectionListView;

import util.ToastTool;

public class MedicineHistoryFragment extends BaseFragment implements DragRefreshListView.DragRefreshListViewListener{
	/**
	 * Shared by handleMessage, the adapter and the click listener; holds section rows and item
	 * rows in display order.
	 */
	private MedicineAdapter adapter;
	private List<MedicineHisoryModel.MedicineModeSublList> list = new ArrayList<MedicineHisoryModel.MedicineModeSublList>();
	/**
	 * Dates that already have a section row; it is kept across appended pages, so a date repeated
	 * on a later page gets no second header.
	 */
	private ArrayList<String> labelDateList = new ArrayList<String>();
	
	/**
	 * Offset sent with each list request; it is replaced by the server's nextBegin after every
	 * successful reply.
	 */
	private int begin = 0;
	/**
	 * Read only to decide whether a reply replaces the list (0) or is appended to it (any other
	 * value).
	 */
	private int pageNum = 0;
	private DragRefreshListView listView;
	
	private String shopID;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		this.setContentView(R.layout.medicine_history);
		FieldManger.initContext(this);
		
		navigationBar.setTitle("我的用药记录");
		
		UIButton rightView= new UIButton(getActivity());
		rightView.setIcon(R.drawable.transparent_bg, R.drawable.transparent_bg);
		rightView.setText("购药申请", Color.WHITE, Color.GRAY);
		// Both sizes use integer math on the bar height, e.g. a height of 50 gives 60 and 30.
		navigationBar.setRightView(rightView, navigationBar.barHeight*6/5, navigationBar.barHeight*3/5);
		rightView.setTouchListener(new TouchEventListener() {
			@Override
			public void touchEvent(View sender, MotionEvent event) {
				getShopInfo();
			}
		});
		
		// The adapter is attached before the first request so that handleMessage always has an
		// adapter to notify.
		adapter = new MedicineAdapter();
		listView.setAdapter(adapter);
		list();
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The list view's positions run one ahead of the adapter's entries, so arg2-1 maps
				// the tapped row back to its entry in list.
				MedicineHisoryModel.MedicineModeSublList m = list.get(arg2-1);
				Intent intent = new Intent();
				// A record with no prescription id (0 or below) opens with status 0, e.g.
				// listpreId 15 gives status 2 and code "15".
				intent.putExtra("status", m.listpreId <= 0 ? 0 : 2);
				intent.putExtra("code", String.valueOf(m.listpreId));

				// Only an id of exactly 0 passes the row's own fields along, because there is no
				// prescription code to load them from.
				if(m != null && m.listpreId == 0){
					intent.putExtra("shopName", m.shopName);
					intent.putExtra("labelDate", m.labelDate);
					intent.putExtra("medicineName", m.medicineName);
					intent.putExtra("num", m.num);
					intent.putExtra("medicineUnit", m.medicineUnit);
				}
				intent.setClass(getActivity(), PrescriptionDetailActivity.class);
				startActivity(intent);
			}
		});
		
		listView.setDragRefreshListViewListener(this);
	}
	
	/**
	 * Fetches one page from listOrderByPatient at the current begin; only a reply with code 0
	 * reaches handleMessage.
	 */
	private void list(){
		HttpConnection.getConnection().addRequest(new HttpRequest<MedicineHisoryModel>() {
			@Override
			public String getUrl() {
				return "listOrderByPatient";
			}

			@Override
			public void onResult(MedicineHisoryModel t) {
				if(t.code == 0)
					ActivityHandler.getInstance(MedicineHistoryFragment.this).sendMessage(0, t);
			}

			@Override
			public Class<MedicineHisoryModel> getObjectType() {
				return MedicineHisoryModel.class;
			}

			@Override
			public List<NameValuePair> getParams() {
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("begin",String.valueOf(begin)));
				return list;
			}

			@Override
			public void onError(ErrorEnum e) {
				// Sent through the handler so the spinner and the footer are reset outside the
				// network callback.
				ActivityHandler.getInstance(new ActivityHandler.ActivityHandlerListener() {
					@Override
					public void handleMessage(Message msg) {
						listView.refreshComplete(false, 0);
						listView.setFooterViewState(5, "加载更多");
					}
				}).sendEmptyMessage(0);
			}
		});
	}
	
	@Override
	public void handleMessage(Message msg) {
		MedicineHisoryModel model = (MedicineHisoryModel) msg.obj;
		
		// Page 0 means first load or pull-to-refresh, so old rows and known dates are dropped
		// before the new page is added.
		if(pageNum == 0){
			list.clear();
			labelDateList.clear();
		}
		
		for(MedicineHisoryModel.MedicineModelList mlist : model.list){
			// A new holder is built for every group but is added only when its date has no section
			// row yet.
			MedicineHisoryModel.MedicineModeSublList s = new MedicineHisoryModel.MedicineModeSublList();
			String date = mlist.createTime;
			
			if(!labelDateList.contains(date)){
				s.labelDate = mlist.createTime;
				s.type = MedicineHisoryModel.SECTION;
				list.add(s);
				labelDateList.add(date);
			}
			
			// Each item copies its group's date, prescription id, order number and shop name,
			// which getView and the click listener read later.
			for(MedicineHisoryModel.MedicineModeSublList subList : mlist.subList){
				subList.type = MedicineHisoryModel.ITEM;
				subList.labelDate = mlist.createTime;
				subList.listpreId = mlist.preId;
				subList.orderNo = mlist.orderNo;
				subList.shopName = mlist.shopName;
				list.add(subList);
			}
		}
		
		begin = model.nextBegin;
		adapter.notifyDataSetChanged();
		listView.refreshComplete(true, 0);
		listView.setFooterViewState(5, "加载更多");
		// Shows footer state 2 once the server's end matches nextBegin or there are fewer than 5
		// rows, counting section rows; e.g. one group with 3 items gives 4 rows.
		if(model.end==model.nextBegin||list.size()<5) {
			listView.setFooterViewState(2);
		}
	}
	
	/**
	 * Uses the cached shopID when it is non-blank; otherwise it fetches it from patientDetail and
	 * shows the same confirmation after the reply.
	 */
	private void getShopInfo(){
		if(shopID != null && shopID.trim().length()>0){
			new AlertDialog.Builder(getActivity())
			.setTitle("购药申请")
			.setMessage("是否要提交购药申请？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					medicineApply(shopID);
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
		}else{
			HttpConnection.getConnection().addRequest(new HttpRequest<PatientInfoModel>() {

				@Override
				public String getUrl() {
					return "patientDetail";
				}

				@Override
				public void onResult(final PatientInfoModel t) {
					if(t.code == 0){
						// Cached here and in ShopInfoActivity only after a successful reply; a
						// blank id is cached too but fails the check above, so the next tap
						// fetches it again.
						shopID = t.detail.shopId;
						ShopInfoActivity.shopID = t.detail.shopId;
						
						ActivityHandler.getInstance(new ActivityHandler.ActivityHandlerListener() {
							@Override
							public void handleMessage(Message msg) {
								new AlertDialog.Builder(getActivity())
								.setTitle("购药申请")
								.setMessage("是否要提交购药申请？")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										medicineApply(t.detail.shopId);
									}
								})
								.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								}).show();
							}
						}).sendEmptyMessage(0);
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
				}
			});
		}
	}
	
	/**
	 * Rejects a null or blank id with a toast; otherwise posts addApply and shows either a
	 * confirmation dialog or the server's message.
	 */
	private void medicineApply(final String shopId){
		if(shopId==null||shopId.trim().length()==0){
			ToastTool.showToast("该用户没有关联药店,无法申请");
			return;
		}
		HttpConnection.getConnection().addRequest(new HttpRequest<BaseJsonModel>() {

			@Override
			public String getUrl() {
				return "addApply";
			}

			@Override
			public void onResult(BaseJsonModel t) {
				if(t.code == 0){
					ActivityHandler.getInstance(new ActivityHandler.ActivityHandlerListener() {
						@Override
						public void handleMessage(Message msg) {
							new AlertDialog.Builder(getActivity())
							.setTitle("购药申请")
							.setMessage("您的购药申请已发送至药店，稍后将电话通知您取药时间。")
							.setPositiveButton("确定", null)
							.show();
						}
					}).sendMessage(0, t);
				}else{
					ToastTool.showToast(t.msg);
				}
			}

			@Override
			public Class<BaseJsonModel> getObjectType() {
				return BaseJsonModel.class;
			}

			@Override
			public List<NameValuePair> getParams() {
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("shopId",shopId));
				return list;
			}

			@Override
			public void onError(ErrorEnum e) {
				ToastTool.showToast("网络异常，请稍后重试");
			}
		});

	}

	/**
	 * Serves the rows of list; the two row types keep ListView from handing a header view to an
	 * item row or the other way round.
	 */
	class MedicineAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter{
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public MedicineHisoryModel.MedicineModeSublList getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Views are inflated once per recycled slot, and the holder stored in the tag saves
			// repeated findViewById lookups.
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = ((LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.medicine_adapter, null);
				viewHolder.icon = (ImageView)convertView.findViewById(R.id.icon);
				viewHolder.name = (TextView)convertView.findViewById(R.id.name);
				viewHolder.medicineID = (TextView)convertView.findViewById(R.id.medicineID);
				viewHolder.size = (TextView)convertView.findViewById(R.id.size);
				viewHolder.line = convertView.findViewById(R.id.line);
				viewHolder.title = (TextView)convertView.findViewById(R.id.title);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			MedicineHisoryModel.MedicineModeSublList item = list.get(position);
			// type 1 marks a date section header
			if(item.type == MedicineHisoryModel.SECTION){
				viewHolder.title.setText(item.labelDate);
				viewHolder.name.setBackgroundColor(0xffdbf8f7);
				
				// A section row shows only its date title, while an item row shows the divider
				// line instead.
				viewHolder.line.setVisibility(View.GONE);
				viewHolder.title.setVisibility(View.VISIBLE);
			}else{
				viewHolder.name.setText(item.medicineName);
				viewHolder.medicineID.setText(String.valueOf(item.orderNo));
				try {
					viewHolder.size.setText(String.valueOf(item.num)+item.medicineUnit);
				} catch (Exception e) {
				}
				
				viewHolder.title.setVisibility(View.GONE);
				viewHolder.line.setVisibility(View.VISIBLE);
				
				// Uses the same rule as the status passed on click, so rows that open with status
				// 0 get the second icon.
				if(item.listpreId <=0)
					viewHolder.icon.setImageResource(R.drawable.icon_medicine_2);
				else
					viewHolder.icon.setImageResource(R.drawable.icon_medicine);
			}
			return convertView;
		}
		
		public final class ViewHolder{
			public ImageView icon;
			public TextView name;
			public TextView medicineID;
			public TextView title;
			public TextView size;
			public View line;
		}

		@Override
		public int getViewTypeCount() {
			// ListView requires each value from getItemViewType to lie between 0 and 1 here, so
			// SECTION and ITEM must stay in that range.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return getItem(position).type;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			// No row type stays pinned at the top while scrolling.
			return false;
		}
	}
	
	@Override
	public void onRefresh() {
		// Both are reset so the request starts at the first record and the reply replaces the
		// current rows.
		this.begin = 0;
		this.pageNum = 0;
		list();
	}

	@Override
	public void onLoadMore() {
		// begin already holds the last nextBegin; pageNum only has to become non-zero so the reply
		// is appended.
		this.pageNum ++;
		list();
	}
}
