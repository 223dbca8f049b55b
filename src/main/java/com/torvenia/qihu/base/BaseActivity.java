/*
 * Base activity that adds status bar tint, reflection-based view injection, token helpers, and
 * image upload and delete. Upload and delete report back through a main-thread Handler, so
 * subclasses override handleMessage to react to MSG_UPLOAD_SUCCESS and MSG_DELETE_SUCCESS; the
 * default returns false. Each response to request passes through postSuccess, which splits code
 * 9000 from every other code before the caller's callback sees it.
 */
package com.torvenia.qihu.base;

import com.android.volley.Request;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.torvenia.qihu.annotation.Required;
import com.torvenia.qihu.annotation.RequiredBind;
import com.welrelio.android.sdk.AsyncActivity;
import com.welrelio.android.sdk.IRequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

import org.json.JSONObject;

/**
 * 应用内所有Activity的父类：状态栏着色、消息处理、token、注解控件注入、文件上传/删除
 */
public class BaseActivity extends AsyncActivity implements Handler.Callback {

	/** 图片上传完成，Bundle：url、viewId */
	protected static final int MSG_UPLOAD_SUCCESS = 10497;
	/** 图片删除完成，Bundle：viewId、imageUrl */
	protected static final int MSG_DELETE_SUCCESS = 10498;
	/** 图片上传失败 */
	private static final int MSG_UPLOAD_FAILURE = 10499;

	private static final String URL_UPLOAD_FILE = "http://www.app-server.example/api/file/upload_file";
	private static final String URL_DELETE_FILE = "http://www.app-server.example/api/file/delete_file";

	protected SystemBarTintManager tintManager;

	/**
	 * Bound to the main looper with this activity as its callback, so results sent from network
	 * callbacks are handled on the UI thread in handleMessage.
	 */
	private Handler handler = new Handler(Looper.getMainLooper(), this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here, so subclasses must call super.onCreate before they use tintManager.
		tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
	}

	/**
	 * 布局设置后，为@Required/@RequiredBind字段按id赋值
	 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		try {
			// getDeclaredFields covers only the concrete subclass, not its superclasses, so
			// annotated fields must be declared in the activity class itself. This runs on each
			// content change, so fields are pointed at the new layout's views, and an id missing
			// from the layout sets the field to null.
			for (Field field : getClass().getDeclaredFields()) {
				int id = 0;
				if (field.isAnnotationPresent(Required.class)) {
					id = field.getAnnotation(Required.class).id();
				} else if (field.isAnnotationPresent(RequiredBind.class)) {
					id = field.getAnnotation(RequiredBind.class).id();
				}
				// An id of 0 means the field has neither annotation, so it is left alone.
				if (id != 0) {
					field.setAccessible(true);
					field.set(this, findViewById(id));
				}
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	/**
	 * 请求入口（同包的BaseFragment经此发请求）
	 */
	@Override
	protected void request(String requestUrl, JSONObject paramJson, int method, IRequestCallBack callBack) {
		super.request(requestUrl, paramJson, method, callBack);
	}

	/**
	 * 返回码9000交给onResponse，其余提示msg并交给onErrorResponse
	 */
	@Override
	protected void postSuccess(JSONObject response, IRequestCallBack callBack) {
		// The base handling runs first. Then {"code":9000,...} goes to onResponse, while
		// {"code":1,"msg":"x"} shows x through processError and passes x to onErrorResponse. A
		// missing code reads as 0 and takes the error path.
		super.postSuccess(response, callBack);
		if (response.optInt("code") == 9000) {
			callBack.onResponse(response);
		} else {
			String msg = response.optString("msg");
			processError(msg);
			callBack.onErrorResponse(msg);
		}
	}

	/**
	 * 在地址后拼接token
	 */
	protected String getUrl(String originUrl) {
		String token = getStringLocalData("token");
		// Expects originUrl without a query string, since the token follows "?". A missing token
		// still adds "?token=" with nothing after it.
		return originUrl + "?token=" + (token == null ? "" : token);
	}

	protected void printToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 是否已登录（本地存有token）
	 */
	protected boolean isLogin() {
		return !TextUtils.isEmpty(getStringLocalData("token"));
	}

	/**
	 * 上传图片，成功后发送MSG_UPLOAD_SUCCESS（url、viewId），失败发送MSG_UPLOAD_FAILURE
	 */
	protected void uriToService(Uri uri, final int viewId) {
		try {
			File file;
			String type;
			// A content URI cannot be read as a file path, so its data is copied into a uniquely
			// named cache file first. The extension comes from the MIME type, or jpg when none is
			// known.
			if ("content".equals(uri.getScheme())) {
				type = getContentResolver().getType(uri);
				String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
				file = new File(getCacheDir(), "upload_" + System.currentTimeMillis() + "." + (ext == null ? "jpg" : ext));
				InputStream in = getContentResolver().openInputStream(uri);
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				in.close();
				out.close();
			} else {
				// Any other URI is treated as a file path, and the MIME type is looked up from the
				// lowercased extension.
				file = new File(uri.getPath());
				type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
						MimeTypeMap.getFileExtensionFromUrl(file.getName()).toLowerCase());
			}
			JSONObject json = new JSONObject();
			json.put("file", file.getPath());
			json.put("file_name", file.getName());
			// Falls back to image/jpeg when neither branch found a type.
			json.put("file_type", type == null ? "image/jpeg" : type);
			requestFileUpload(URL_UPLOAD_FILE, json, Request.Method.POST, new IRequestCallBack() {
				@Override
				public void onResponse(JSONObject response) {
					JSONObject data = response.optJSONObject("data");
					// A code-9000 reply without a data object is still treated as a failure.
					if (response.optInt("code") == 9000 && data != null) {
						Message msg = handler.obtainMessage(MSG_UPLOAD_SUCCESS);
						Bundle bundle = new Bundle();
						bundle.putString("url", data.optString("url"));
						bundle.putInt("viewId", viewId);
						msg.setData(bundle);
						handler.sendMessage(msg);
					} else {
						// Sends server rejections to the same toast and failure message as network
						// errors.
						onErrorResponse(response.optString("msg"));
					}
				}

				@Override
				public void onErrorResponse(String error) {
					printToast("图片上传失败");
					handler.sendEmptyMessage(MSG_UPLOAD_FAILURE);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			printToast("图片上传失败");
			handler.sendEmptyMessage(MSG_UPLOAD_FAILURE);
		}
	}

	/**
	 * 删除已上传的图片，成功后发送MSG_DELETE_SUCCESS（viewId、imageUrl）
	 */
	protected void asyncDelete(final String imageUrl, final int viewId) {
		JSONObject json = new JSONObject();
		try {
			json.put("url", imageUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Goes through request, so this class's postSuccess splits the reply by code. The error
		// callback here is empty, so a failed delete sends no message.
		request(URL_DELETE_FILE, json, Request.Method.POST, new IRequestCallBack() {
			@Override
			public void onResponse(JSONObject response) {
				Message msg = handler.obtainMessage(MSG_DELETE_SUCCESS);
				Bundle bundle = new Bundle();
				bundle.putInt("viewId", viewId);
				bundle.putString("imageUrl", imageUrl);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}

			@Override
			public void onErrorResponse(String error) {
			}
		});
	}
}
