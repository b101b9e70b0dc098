/*
 * Shows one message passed in through the intent and asks the server to mark it as read as soon as
 * the screen is created. onCreate reads the serialized MessageModel under the key "obj", fills the
 * title and content views, and stores the message id that getParams later sends as msgId.
 */
package com.lanvalio.message.activity;

import activity.BaseActivity;

import android.os.Bundle;
import android.widget.TextView;

import com.lanvalio.R;
import com.lanvalio.message.model.MessageListModel;
import com.lanvalio.net.connect.HttpConnection;
import com.lanvalio.net.model.BaseJsonModel;
import com.lanvalio.net.request.HttpRequest;
import com.lanvalio.util.FieldManger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import util.ToastTool;

public class MessageDetailActivity extends BaseActivity {

	private String id;
	
	private TextView title;

	private TextView content; //内容详情
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_info);
		navigationBar.setTitle("消息详情");
		FieldManger.initContext(this);
		// Precondition: the intent must carry a MessageModel under "obj", as the item click in
		// MessageMainFragment supplies.
		MessageListModel.MessageModel message = (MessageListModel.MessageModel) getIntent().getSerializableExtra("obj");
		id = String.valueOf(message.id);
		title.setText("来自"+ (message.fromName==null?"XX":message.fromName) +"的消息");
		content.setText(message.content);
		setRead();
	}
	
	private void setRead() {
		
		HttpConnection.getConnection().addRequest(new HttpRequest<BaseJsonModel>() {

			@Override
			public String getUrl() {
				return "setMsgReaded";
			}

			@Override
			public void onError(HttpRequest.ErrorEnum errorEnum) {
				
			}

			@Override
			public void onResult(BaseJsonModel result) {
				// A code of 0 counts as success, as in the message list request.
				if(result.code == 0) {
					ToastTool.showToast("ok");
				}
			}

			@Override
			public Class<BaseJsonModel> getObjectType() {
				return BaseJsonModel.class;
			}

			@Override
			public List<NameValuePair> getParams() {
				// This runs when the connection thread builds the request, which is after onCreate
				// has set id.
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("msgId", id));
				return params;
			}
			
		});
		
	}
	
}
