/*
 * Shows the patient's messages in a drag-refresh list and opens a detail screen when one is
 * tapped. list() queues a request carrying the begin cursor. A reply with code 0 is passed through
 * ActivityHandler to handleMessage. There it replaces the list when pageNum is 0, or appends when
 * pageNum is higher, then moves begin to the reply's nextBegin. onResume and onRefresh reset begin
 * and pageNum; onLoadMore only raises pageNum, so the next request continues from the stored
 * cursor. Failures and non-zero codes end the refresh without touching the list.
 */
package com.lanvalio.message.fragment;

import activity.BaseFragment;
import activity.base.ActivityHandler;
import activity.base.StackController;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvalio.R;
import com.lanvalio.message.activity.MessageDetailActivity;
import com.lanvalio.message.model.MessageListModel;
import com.lanvalio.net.connect.HttpConnection;
import com.lanvalio.net.request.HttpRequest;
import com.lanvalio.util.FieldManger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import ui.listview.DragRefreshListView;

public class MessageMainFragment extends BaseFragment implements DragRefreshListView.DragRefreshListViewListener {

	private DragRefreshListView listView;
	
	private List<MessageListModel.MessageModel> list = new ArrayList<MessageListModel.MessageModel>();
	
	/**
	 * begin is sent to the server with each request; pageNum only decides whether handleMessage
	 * clears the list (0) or appends to it.
	 */
	private int begin = 0, pageNum = 0; //查询游标，页码
	
	private MessageAdapter adapter;
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(R.layout.message_list);
		FieldManger.initContext(this);
		listView.setHeaderViewEnable(false);
		navigationBar.setTitle("我的消息");
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.setClass(StackController.getInstance().getMainUIActivity(), MessageDetailActivity.class);
				// Item positions are one ahead of list indexes, so position 1 maps to list.get(0).
				bundle.putSerializable("obj", list.get(position-1));
				intent.putExtras(bundle);
				startActivity(intent);
			}
			
		});
		listView.setDragRefreshListViewListener(this);
	}
	
	public void onResume() {
		super.onResume();
		// Resetting both makes every return to this screen reload from the first page and replace
		// the old entries.
		begin = 0;
		pageNum = 0;
		list();
	}
	
	private void list() {
		
		HttpConnection.getConnection().addRequest(new HttpRequest<MessageListModel>() {

			@Override
			public String getUrl() {
				return "listMsgByPatient";
			}

			@Override
			public void onError(HttpRequest.ErrorEnum errorEnum) {
				// This callback runs on the HttpConnection worker thread, so the view updates are
				// routed through ActivityHandler rather than done inline.
				ActivityHandler.getInstance(new ActivityHandler.ActivityHandlerListener() {
					@Override
					public void handleMessage(Message msg) {
						listView.refreshComplete(false, 0);
						listView.setFooterViewState(5, "加载更多");
					}
				}).sendEmptyMessage(0);
			}

			@Override
			public void onResult(MessageListModel result) {
				if(result.code == 0) {
					ActivityHandler.getInstance(MessageMainFragment.this).sendMessage(0, result);
				} else {
					// A non-zero code is handled like a server failure: the refresh is ended and
					// the list is left as it was.
					onError(HttpRequest.ErrorEnum.ServerError);
				}
			}

			@Override
			public Class<MessageListModel> getObjectType() {
				return MessageListModel.class;
			}

			@Override
			public List<NameValuePair> getParams() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// begin is read when the worker thread builds the request, so the value current at
				// that moment is sent.
				params.add(new BasicNameValuePair("begin", String.valueOf(begin)));
				return params;
			}
			
		});
		
	}
	
	public void handleMessage(Message msg) {
		MessageListModel model = (MessageListModel) msg.obj;
		// On the first page the old entries are dropped. After onLoadMore, pageNum is 1 or more,
		// so the new items go after the existing ones.
		if(pageNum == 0) {
			list.clear();
		}
		for(int i = 0; i < model.list.size(); i++) {
			list.add(model.list.get(i));
		}
		// The next load-more request continues from the server's nextBegin.
		begin = model.nextBegin;
		
		adapter.notifyDataSetChanged();
		listView.refreshComplete(true, 0L);
		listView.setFooterViewState(5, "加载更多");
		// When the reply's end equals its nextBegin, the footer is switched to state 2 in place of
		// the state just set.
		if(model.end == model.nextBegin){
			listView.setFooterViewState(2);
		}
	}
	
	class MessageAdapter extends BaseAdapter {

		public int getCount() {
			return list.size();
		}

		public MessageListModel.MessageModel getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			// Every row reports id 0; the click handler works from position, not from the id.
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;  
	        // A new row looks up its views once and stores them in a ViewHolder tag; a recycled
	        // row reads them back from that tag.
	        if (convertView == null) {  
	            holder=new ViewHolder();    
	            LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(parent.getContext().LAYOUT_INFLATER_SERVICE);
	            convertView = inflater.inflate(R.layout.message_adapter, null);  
	            holder.content = (TextView)convertView.findViewById(R.id.content);
	            holder.status = (TextView)convertView.findViewById(R.id.status);
	            holder.icon = (ImageView)convertView.findViewById(R.id.icon);
	            convertView.setTag(holder);  
	        }else {
	        	holder = (ViewHolder) convertView.getTag(); 
	        }
	        
	        MessageListModel.MessageModel model = list.get(position);
	        holder.content.setText("来自"+ (model.fromName==null?"XX":model.fromName) +"的消息");
	        if(model.status == 0) {
	        	holder.icon.setImageResource(R.drawable.icon_unread);
	        }else {
	        	holder.icon.setImageResource(R.drawable.icon_read);
	        }
	        
	        if(model.createTime != null) {
	        	StringBuilder builder = new StringBuilder(model.createTime);
	        	// Splits the text after its tenth character, so a 16-character value shows 10
	        	// characters on the first line and 6 on the second. createTime needs at least ten
	        	// characters, or insert throws.
	        	builder.insert(10, "\n");
	        	holder.status.setText(builder.toString());
	        }
	        
	        // Status 0 rows, which also get the unread icon above, show a green time and gray
	        // text. Any other status shows both in the lighter gray.
	        if(model.status == 0 ) {
	        	holder.status.setTextColor(getActivity().getResources().getColor(R.color.text_green));
	        	holder.content.setTextColor(getActivity().getResources().getColor(R.color.text_gray));
	        }else {
	        	holder.status.setTextColor(getActivity().getResources().getColor(R.color.text_gray_light));
	        	holder.content.setTextColor(getActivity().getResources().getColor(R.color.text_gray_light));
	        }
	        return convertView;
		}
		
	    public final class ViewHolder{  
	    	public TextView content;   
	        public TextView status;  
	        public ImageView icon;
	    }  
	}

	public void onRefresh() {
		begin = 0;
		pageNum = 0;
		list();
	}

	public void onLoadMore() {
		// Only the page counter changes; begin keeps the cursor from the last reply, so the
		// request fetches the following page.
		pageNum++;
		list();
	}
}
