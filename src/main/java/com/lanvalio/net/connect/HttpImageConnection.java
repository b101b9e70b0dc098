/*
 * Works like HttpConnection, but for HttpImageRequest. Its own single worker thread takes queued
 * requests, posts the HttpEntity each request builds, reuses HttpConnection.SESSION_ID for the
 * cookie, and parses a status-200 body into the request's result type. Results and failures come
 * back through the request's callbacks on that worker thread, using HttpRequest's error kinds. Its
 * URL sends version 1.0, where HttpConnection sends 1.1.
 */
package com.lanvalio.net.connect;

import com.alibaba.fastjson.JSONObject;
import com.lanvalio.net.request.HttpImageRequest;
import com.lanvalio.net.request.HttpRequest;

import java.net.URLDecoder;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class HttpImageConnection implements Runnable {
	
	private static final String BASE_URL = "https://www.clinic-server.example/yao2/mobile.do?task=";
	
	private static final String BASE_URL_VERSION = "&version=1.0";
	
	public static final String IMAGE_URL = "https://www.clinic-server.example/yao2/";
	
	private static final int TIMEOUT = 6000;
	
	private static HttpImageConnection connection;
	
	private boolean isRun = true;
	
	private BlockingQueue<HttpImageRequest> requestList;
	
	private HttpImageConnection(){
		// The queue also holds 10 requests, and addRequest blocks when it is full.
		requestList = new LinkedBlockingQueue<HttpImageRequest>(10);
		new Thread(this).start();
	}
	
	public static HttpImageConnection getConnection(){
		if(connection == null){
			connection = new HttpImageConnection();
		}
		return connection;
	}
	
	public void addRequest(HttpImageRequest request){
		try {
			requestList.put(request);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public void run() {
		while (isRun) {
			HttpImageRequest request = null;
			try {
				request = requestList.take();
				HttpPost httpPost = new HttpPost(BASE_URL + request.getUrl() +  BASE_URL_VERSION);
				// The request supplies the whole body entity, so no form encoding is done here.
				httpPost.setEntity(request.getParams());
				
				// Requests here carry the same session as those sent by HttpConnection.
				if(HttpConnection.SESSION_ID != null){
					httpPost.setHeader("Cookie", "JSESSIONID="+HttpConnection.SESSION_ID + ";");
				}
				
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIMEOUT);
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, TIMEOUT);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					try {
						String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
						try {
							System.out.println(URLDecoder.decode(result, "UTF-8"));
						} catch (IllegalArgumentException e) {
							System.out.println(result);
						}
						// As in HttpConnection, an exception thrown by onResult is also reported
						// as ParseError.
						request.onResult(JSONObject.parseObject(result, request.getObjectType()));
					} catch (Exception e) {
						request.onError(HttpRequest.ErrorEnum.ParseError);
					}
				} else {
					request.onError(HttpRequest.ErrorEnum.ServerError);
				}
				httpClient.getConnectionManager().shutdown();
			} catch (Exception e) {
				e.printStackTrace();
				if (request != null) {
					// Connection and timeout failures become NetError; request is null only if
					// take was interrupted.
					request.onError(HttpRequest.ErrorEnum.NetError);
				}
			}
		}
	}
	
}
