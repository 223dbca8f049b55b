/*
 * Base activity that sends Volley JSON requests and multipart uploads through the application's
 * shared request queue, all tagged with TAG so onStop can cancel them together. request opens a
 * loading dialog via preRequest and, for GET, moves the parameters into the query string. A reply
 * goes to postSuccess and a failure to postError; both hide the same dialog. In a debuggable
 * build, postError can hand callBack canned test data instead of the error. The single
 * mLoadingDialog is shared by preRequest, postSuccess, postError and onStop.
 */
package com.welrelio.android.sdk;

import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.welrelio.android.widget.LoadingDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncActivity extends BaseActivity {

	/**
	 * Created lazily on the first request and reused afterwards; hidden after each reply and
	 * dismissed in onStop.
	 */
	private Dialog mLoadingDialog = null;

	/**
	 * 异步请求数据
	 */
	protected void request(final String requestUrl, final JSONObject paramJson,
			int method, final IRequestCallBack callBack) {
		// With no network only a toast appears: no dialog opens and callBack is never called.
		if (!isNetworkAvailable()) {
			Toast.makeText(this, "网络无连接", Toast.LENGTH_SHORT).show();
		} else {
			preRequest();
			printLog("请求数据：url=" + requestUrl + ",paramJson=" + paramJson);
			String jsonObjReqUrl = requestUrl;
			// For GET the parameters go into the URL; paramJson is still passed to the request
			// below as well.
			if (method == Method.GET) { // 使用get方式拼接请求url和参数
				jsonObjReqUrl = convertJsonToGetParam(requestUrl, paramJson);
			}

			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(method,
					jsonObjReqUrl, paramJson,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							printLog("返回数据：response=" + response);
							postSuccess(response, callBack);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// The error is checked for null before its message is read.
							Log.e(TAG, "返回数据：error="
									+ (error == null ? null : error
											.getMessage()));
							Log.e(TAG,
									"可能原因如下：" + "1､请求URL不存在；\n" + "2､服务器返回未返回任何数据");

							postError(requestUrl, callBack, error);
						}
					});
			// 10 000 ms initial timeout, at most one retry, backoff multiplier 1.0.
			jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000,
					1, 1.0f));
			// add the request object to the queue to be executed
			jsonObjectRequest.setTag(TAG);
			// The TAG tag lets cancelPendingRequests(TAG) in onStop drop this request if it is
			// still pending.
			BaseApplication.getInstance().addToRequestQueue(jsonObjectRequest,
					TAG);
		}
	}
	
	/**
	 * 文件上传
	 */
	protected void requestFileUpload(final String requestUrl, final JSONObject paramJson,
			int method, final IRequestCallBack callBack) {
		// Always sent as POST whatever method is given, with no loading dialog; the reply goes to
		// callBack.
		MultiPartStringRequest multiPartStringRequest = new MultiPartStringRequest(Method.POST, requestUrl, new Response.Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				Log.i("===", response);
				try {
					// The body arrives as a String and is parsed here; a non-JSON body goes to
					// onErrorResponse with the parse message.
					callBack.onResponse(new JSONObject(response));
				} catch (JSONException e) {
					callBack.onErrorResponse(e.getMessage());
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.i("===", "" + error.getMessage());
				callBack.onErrorResponse(error.getMessage());
			}
		}) {
			@Override
			public Map<String, File> getFileUploads() {
				Map<String, File> params = new HashMap<String, File>();
				try {
					// The path comes from key "file"; if that key is missing the exception is
					// logged and an empty map is returned, so no file part is sent.
					File file = new File(paramJson.getString("file"));
					if (file!=null) {
						params.put(file.getName(), file);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return params;
			}
			
			@Override
			public Map<String, String> getStringUploads() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					// Puts run in order: a missing "file_name" stops both puts, but a missing
					// "file_type" still leaves file_name in the map.
					params.put("file_name", paramJson.getString("file_name"));
					params.put("file_type", paramJson.getString("file_type"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		
		multiPartStringRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000,
				1, 1.0f));
		// add the request object to the queue to be executed
		multiPartStringRequest.setTag(TAG);
		BaseApplication.getInstance().addToRequestQueue(multiPartStringRequest,
				TAG);
	}

	/**
	 * 在请求数据之前的操作（通常用于：显示加载动画等）
	 */
	protected void preRequest() {
		// Built once through defineDialog; every later request shows the same instance.
		if (mLoadingDialog == null) {
			mLoadingDialog = defineDialog();
		}
		mLoadingDialog.show();
	}

	/**
	 * 在请求数据成功时候的操作
	 */
	protected void postSuccess(JSONObject response, IRequestCallBack callBack) {
		// hide rather than dismiss, so preRequest can show the same dialog again. The response is
		// not passed to callBack here.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.hide();
		}
	}

	/**
	 * 在请求发生错误时的操作
	 */
	protected void postError(String requestUrl, IRequestCallBack callBack,
			VolleyError error) {

		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.hide();
		}
		// read test data for the requested action from testdata.properties.
		String url = requestUrl.substring(requestUrl.lastIndexOf("/") + 1);
		// The key is the text after the last "/", e.g. ".../api/login" gives "login". In a debuggable
		// build a matching test entry is passed to callBack as a normal response; otherwise callBack
		// is told of the error.
		if (url != null) {
			// Test data is looked up only when the application's FLAG_DEBUGGABLE bit is set;
			// otherwise debugResultStr stays null and the real error is reported.
			String debugResultStr = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
					? TestDataFactory.getValue(url) : null;
			if (debugResultStr != null) {
				try {
					Log.e(TAG, "当前正使用测试数据:" + debugResultStr);
					// A malformed test entry makes the parse fail; the catch below then reports
					// the parse message as an error.
					JSONObject debugResultJson = new JSONObject(debugResultStr);
					callBack.onResponse(debugResultJson);
				} catch (JSONException je) {
					printLog("返回数据(测试数据)解析成json报错，请检查文件testdata.properties中测试json格式是否正确。");
					callBack.onErrorResponse(je.getMessage());
				}
			} else {
				Log.i(TAG, "testdata.properties中不存在方法" + url + "对应的测试数据。");
				callBack.onErrorResponse(error == null ? null : error.getMessage());
			}
		}
	}
	
	/**
	 * 定义加载的dialog
	 */
	protected Dialog defineDialog() {
		// Override to supply a different loading dialog; preRequest calls this only once.
		return new LoadingDialog(this);
	}

	/**
	 * 将json转成get方式可用的字符串
	 */
	private String convertJsonToGetParam(String url, JSONObject paramJson) {
		// {"a":1,"b":"x y"} gives "url?a=1&b=x+y" in key-iteration order, each value URL-encoded;
		// an empty object yields the plain url.
		String jsonStr = url;
		// A null paramJson returns the url unchanged, without a "?".
		if (paramJson != null) {
			url += "?";
			Iterator<String> iterator = paramJson.keys();
			try {
				while (iterator.hasNext()) {
					String key = iterator.next();
					String value = paramJson.getString(key);
					// Each pair ends with "&", for example "a=1&" and then "b=x+y&".
					url += key + "=" + URLEncoder.encode(value, "UTF-8") + "&";
				}
			} catch (JSONException | UnsupportedEncodingException e) {
				// If a key fails, the loop stops there, but pairs already appended are kept.
				e.printStackTrace();
			}
			// Drops the last character: the trailing "&", or the lone "?" when there were no keys.
			jsonStr = url.substring(0, url.length() - 1);
		}
		return jsonStr;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}   

	@Override
	protected void onStop() {
		super.onStop();
		// Stops pending requests tagged TAG so their listeners do not run after the activity has
		// stopped.
		BaseApplication.getInstance().cancelPendingRequests(TAG);
		if (mLoadingDialog != null) {
			// mLoadingDialog stays non-null, so a later preRequest calls show on this same
			// instance.
			mLoadingDialog.dismiss();
		}
	}

}
