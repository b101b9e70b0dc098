/*
 * Describes a request as a URL, form parameters and an expected result class, with onResult and
 * onError callbacks. ErrorEnum lists the four kinds of failure that onError receives.
 */
package com.lanvalio.net.request;

import java.util.List;

import org.apache.http.NameValuePair;

public interface HttpRequest<T> {

    public String getUrl();

    public void onResult(T t);

    public Class<T> getObjectType();

    public List<NameValuePair> getParams();

    public void onError(ErrorEnum errorEnum);

    public static enum ErrorEnum { 
        TimeOut, ParseError, NetError, ServerError; 

    }

}
