/*
 * Base fragment with a main-thread Handler, token helpers that match BaseActivity's, and a request
 * method that forwards to the hosting BaseActivity.
 */
package com.torvenia.qihu.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.welrelio.android.sdk.IRequestCallBack;

import org.json.JSONObject;

/**
 * 应用内所有Fragment的父类：消息处理、token、经所在Activity发请求
 */
public class BaseFragment extends com.welrelio.android.sdk.BaseFragment implements Handler.Callback {

	/** 创建即可用，消息交给handleMessage */
	public Handler handler = new Handler(Looper.getMainLooper(), this);

	public Handler getHandler() {
		return handler;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// By default every message is ignored; subclasses override this to handle what they post
		// to handler.
		return false;
	}

	/**
	 * 在地址后拼接token
	 */
	protected String getUrl(String originUrl) {
		String token = getStringLocalData("token");
		// Builds the same token query as BaseActivity.getUrl, read through this fragment's local
		// data.
		return originUrl + "?token=" + (token == null ? "" : token);
	}

	/**
	 * 经所在的BaseActivity发请求（同一队列、加载框和返回处理）
	 */
	protected void request(String requestUrl, JSONObject paramJson, int method, IRequestCallBack callBack) {
		((BaseActivity) getActivity()).request(requestUrl, paramJson, method, callBack);
	}

	/**
	 * 是否已登录（本地存有token）
	 */
	protected boolean isLgoin() {
		return !TextUtils.isEmpty(getStringLocalData("token"));
	}
}
