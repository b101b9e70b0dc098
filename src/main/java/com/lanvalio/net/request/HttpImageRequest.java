package com.lanvalio.net.request;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * Like HttpRequest, but parameters go as a MultipartEntity so files can be uploaded.
 */
public interface HttpImageRequest<T> {
	/**
	 * 请求接口
	 * @return
	 */
    public String getUrl();
    /**
     * 返回数据
     * @param t
     */
    public void onResult(T t);
    /**
     * 接口返回类型
     * @return
     */
    public Class<T> getObjectType();
    /**
     * 请求参数
     * @return
     */
    public MultipartEntity getParams();
    /**
     * 返回错误
     */
    public void onError(HttpRequest.ErrorEnum errorEnum);
}
