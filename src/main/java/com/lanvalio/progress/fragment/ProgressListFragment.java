/*
 * Lists the patient's progress records with drag-to-refresh and load-more paging. onResume and
 * onRefresh reset the paging state and call list(), which requests "listReportByPatient" with the
 * current offset and, when the code is 0, passes the model to handleMessage through
 * ActivityHandler. handleMessage replaces the rows for the first page or appends them for later
 * pages, stores the next offset and updates the footer. onLoadMore keeps the offset and raises
 * pageNum, so the next response is appended. Tapping a row opens ProgressDetailActivity with that
 * record, and getItemName turns symptom codes into the labels used here and on the detail screen.
 */
package com.lanvalio.progress.fragment;

import activity.BaseFragment;
import activity.base.ActivityHandler;
import activity.base.StackController;

import android.content.Context;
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
import com.lanvalio.net.connect.HttpConnection;
import com.lanvalio.net.request.HttpRequest;
import com.lanvalio.progress.activity.InsertProgressActivity;
import com.lanvalio.progress.activity.ProgressDetailActivity;
import com.lanvalio.progress.model.ProgressListModel;
import com.lanvalio.util.FieldManger;

import java.util.ArrayList;
import java.util.List;

import listener.TouchEventListener;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import ui.listview.DragRefreshListView;

public class ProgressListFragment extends BaseFragment implements AdapterView.OnItemClickListener,DragRefreshListView.DragRefreshListViewListener{
	
	private DragRefreshListView listView;
	/**
	 * Rows shown by the adapter; it is shared by handleMessage, the adapter and onItemClick.
	 */
	private List<ProgressListModel.ProgressListItem> list = new ArrayList<ProgressListModel.ProgressListItem>();
	
	private ProgressAdapter adapter;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(R.layout.progress_main);
		
		FieldManger.initContext(this);
		navigationBar.setTitle("\u6211\u7684\u75c5\u60c5\u8bb0\u5f55");
		// The right button on the navigation bar opens InsertProgressActivity through the main UI
		// activity.
		navigationBar.setRightView(R.drawable.patient_add, R.drawable.patient_add_focus, "", Color.BLACK, Color.BLACK);
		navigationBar.setListener(new TouchEventListener() {
			
			@Override
			public void touchEvent(View sender, MotionEvent v) {
				StackController.getInstance().getMainUIActivity().toNextActivity(InsertProgressActivity.class);
			}
		});
		
		adapter = new ProgressAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(ProgressListFragment.this);
		listView.setDragRefreshListViewListener(this);
	}
	
	/**
	 * begin is the server offset sent with the next request; pageNum only tells whether a response
	 * is the first page (0) or a later one.
	 */
	private int begin = 0,pageNum = 0;
	@Override
	public void onResume(){
		super.onResume();
		begin = 0;
		pageNum = 0;
		// Reloading on every resume means a record added or deleted on another screen shows up on
		// return.
		list();
	}
	private void list(){
		HttpConnection.getConnection().addRequest(new HttpRequest<ProgressListModel>() {

			@Override
			public String getUrl() {
				return "listReportByPatient";
			}

			@Override
			public void onResult(ProgressListModel t) {
				if(t.code==0){
					// The model is sent as the message object and read back in this fragment's
					// handleMessage; a non-zero code leaves the list as it is.
					ActivityHandler.getInstance(ProgressListFragment.this).sendMessage(0, t);
				}
			}

			@Override
			public void onError(HttpRequest.ErrorEnum errorEnum) {
				ActivityHandler.getInstance(new ActivityHandler.ActivityHandlerListener() {
					@Override
					public void handleMessage(Message msg) {
						// On a network error the refresh is ended with false and the footer gets
						// the same state 5 that a success sets.
						listView.refreshComplete(false, 0);
						listView.setFooterViewState(5, "加载更多");
					}
				}).sendEmptyMessage(0);
			}

			@Override
			public Class<ProgressListModel> getObjectType() {
				return ProgressListModel.class;
			}

			@Override
			public List<NameValuePair> getParams() {
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				// Only the offset is sent; e.g. after a first page that returned nextBegin 20, a
				// load-more sends begin=20.
				list.add(new BasicNameValuePair("begin",String.valueOf(begin)));
				return list;
			}
		});
		
	}
	@Override
	public void handleMessage(Message msg) {
		ProgressListModel model = (ProgressListModel) msg.obj;
		// The first page replaces the list, later pages are appended
		if(pageNum==0){
			list.clear();
		}
		for(int i = 0;i<model.list.size();i++){
			list.add(model.list.get(i));
		}
		// The server's nextBegin becomes the next offset; onRefresh sets it back to 0.
		begin = model.nextBegin;
		
		adapter.notifyDataSetChanged();
		listView.refreshComplete(true, 0L);
		listView.setFooterViewState(5, "\u52a0\u8f7d\u66f4\u591a");
		// When end equals nextBegin, e.g. both 35, the footer is moved from state 5 to state 2 for
		// the rest of this list.
		if(model.end==model.nextBegin){
			listView.setFooterViewState(2);
		}
	}
	
	
	class ProgressAdapter extends BaseAdapter{
		
		
		@Override
		public int getCount() {
			// A null list is shown as zero rows rather than throwing.
			return list!=null ? list.size() : 0;
		}
		
		@Override
		public ProgressListModel.ProgressListItem getItem(int position) {
			return list.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so onItemClick works from the position, not from this id.
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Rows are recycled: the holder is made once for each inflated view and kept in its
			// tag, so later calls skip findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.progress_adapter, null);
				
				viewHolder.createTime = (TextView) convertView.findViewById(R.id.createTime);
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
				viewHolder.num = (TextView) convertView.findViewById(R.id.num);
				
				viewHolder.kesou = (TextView) convertView.findViewById(R.id.kesou);
				viewHolder.ketanliang = (TextView) convertView.findViewById(R.id.ketanliang);
				viewHolder.qichuan = (TextView) convertView.findViewById(R.id.qichuan);
				viewHolder.buliangfanying = (TextView) convertView.findViewById(R.id.buliangfanying);
				viewHolder.tanse = (TextView) convertView.findViewById(R.id.tanse);
				viewHolder.tiwen = (TextView) convertView.findViewById(R.id.tiwen);
				
				
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			
			ProgressListModel.ProgressListItem item = list.get(position);
			// fileNum is shown as given by the server, between two fixed strings.
			viewHolder.num.setText("\u9644\u4ef6" + item.fileNum + "\u5f20");
			viewHolder.createTime.setText(item.createTime);
			
			viewHolder.kesou.setText(getItemName(1, item.kesou));
			viewHolder.ketanliang.setText(getItemName(2, item.ketanliang));
			viewHolder.qichuan.setText(getItemName(4, item.qichuan));
			viewHolder.buliangfanying.setText(getItemName(6, item.buliangfanying));
			viewHolder.tanse.setText(getItemName(3, item.tanse));
			viewHolder.tiwen.setText(getItemName(5, item.tiwen));
			
			return convertView;
		}

		public final class ViewHolder {
			public TextView num;
			public TextView createTime;
			public ImageView icon;
			private TextView kesou,ketanliang,qichuan,buliangfanying,tanse,tiwen;
		}
		
		// Turns "yyyy-MM-dd" into the localized year/month/day form
		private String getDateFormat(String sourDate){
    		try{
    		if(sourDate!=null&&sourDate.length()>0){
    		String[] spe = sourDate.split("-");
    		if(spe.length==3){
    		sourDate = spe[0]+"\u5e74"+spe[1]+"\u6708"+spe[2]+"\u65e5";
    		}
    		}
    		
    		}catch(Exception e){
    			
    		}
    		return sourDate;
    	}
	}

	// Maps a symptom category (index) and its level code to a display label
	public static String getItemName(int index,int k){
		switch (index) {
		// Cases 1, 2 and 4 fall through to the same four labels for codes 0 to 3.
		case 1:
		case 2:
		case 4:
			if(k==0){
				return "\u65e0";
			}else if(k==1){
				return "\u8f7b";
			}else if(k==2){
				return "\u4e2d";
			}else if(k==3){
				return "\u91cd";
			}
			// A code with no label breaks out of the switch to the empty result; e.g.
			// getItemName(5, 3) returns "".
			break;
		case 3:
			if(k==0){
				return "\u6b63\u5e38";
			}else if(k==1){
				return "\u767d\u75f0";
			}else if(k==2){
				return "\u9ec4\u75f0";
			}else if(k==3){
				return "\u8840\u75f0";
			}
			break;
		case 5:
			if(k==0){
				return "37.2\u4ee5\u4e0b\u6b63\u5e38";
			}else if(k==1){
				return "37.2-38.5\u4e2d\u4f4e\u70e7";
			}else if(k==2){
				return "38.5\u4ee5\u4e0a\u9ad8\u70e7";
			}
			break;
		case 6:
			if(k==0){
				return "\u65e0";
			}else if(k==1){
				return "\u6709";
			}
			break;
		default:
			break;
		}
		// An unknown category index also returns an empty string, so callers get empty text
		// instead of null.
		return "";
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// With the header taking position 0, tapping the first record (position 1) passes
		// list.get(0) under "obj".
		intent.setClass(StackController.getInstance().getMainUIActivity(), ProgressDetailActivity.class);
		// Position is offset by one for the list header
		bundle.putSerializable("obj", list.get(position-1));
		intent.putExtras(bundle);  
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		begin = 0;
		pageNum = 0;
		list();
	}

	@Override
	public void onLoadMore() {
		// begin is left at the last nextBegin, so the request continues from there, and pageNum
		// above 0 makes handleMessage append instead of clear.
		pageNum++;
		list();
	}
	
}
