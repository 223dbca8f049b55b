package com.welrelio.android.sdk;

import org.json.JSONObject;

/**
 * 功能：服务请求返回后调用的接口，主要定义了访问成功和失败后回调的方法
 */
public interface IRequestCallBack {


    /**
     * 功能：访问成功后调用的方法
     * @param response
     */
    public void onResponse(JSONObject response);


    /**
     * 功能：访问请求服务器返回错误时回调的方法
     * @param error
     */
    public void onErrorResponse(String error);


}
