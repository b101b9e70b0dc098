/*
 * Parsed reply for the message list. MessageModel is Serializable so that a single message can be
 * put in an Intent for the detail screen.
 */
package com.lanvalio.message.model;

import com.lanvalio.net.model.BaseJsonModel;

import java.io.Serializable;
import java.util.List;

public class MessageListModel extends BaseJsonModel {

	public List<MessageModel> list;
	
	public static class MessageModel implements Serializable{
		
		private static final long serialVersionUID = 1L;

		public int id;
		
		public int fromUser;
		
		public String fromName;
		
		public String content;
		
		public String createTime;
		
		public int status;
	}
	
}
