/*
 * Common response fields: the code and message, plus paging markers.
 */
package com.lanvalio.net.model;

public class BaseJsonModel {
	public int code;//错误码
	public int nextBegin;
	public int end;
	public String msg;//错误消息
	
}
