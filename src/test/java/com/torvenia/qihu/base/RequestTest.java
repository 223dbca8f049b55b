/*
 * Sends requests through BaseActivity.request and records in got which callback answered, one
 * entry per call. Each test waits until got is non-empty, then expects exactly one entry: ok for a
 * served request, error for a failed one.
 */
package com.torvenia.qihu.base;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.android.volley.Request;
import com.torvenia.qihu.ScreenTest;
import com.welrelio.android.sdk.IRequestCallBack;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The requests the app's screens make through BaseActivity and the sdk's AsyncActivity, against the stand-in server. */
public class RequestTest extends ScreenTest {

	/**
	 * Starts empty for each test, since JUnit makes a new instance per test method.
	 */
	private final List<String> got = new ArrayList<String>();

	private final IRequestCallBack callBack = new IRequestCallBack() {
		@Override
		public void onResponse(JSONObject response) {
			got.add("ok");
		}

		@Override
		public void onErrorResponse(String error) {
			got.add("error");
		}
	};

	@Test
	public void getRequestSendsEachValueWhole() throws Exception {
		JSONObject user = signIn("13900000033", "123456");
		BaseActivity screen = open(BaseActivity.class, new Intent());
		// The nickname holds &, = and a space, which would split or break a query string; reading
		// it back unchanged shows the value was sent whole.
		screen.request("http://www.app-server.example/api/user/modify_user_info", new JSONObject()
				.put("token", user.getString("token")).put("nickName", "A&B=C D"), Request.Method.GET, callBack);
		waitFor(() -> !got.isEmpty());
		assertEquals(List.of("ok"), got);
		assertEquals("A&B=C D", call("get_user_info", user).getJSONObject("data").getJSONObject("user").getString("nickName"));
	}

	@Test
	public void failedRequestTellsTheCaller() {
		BaseActivity screen = open(BaseActivity.class, new Intent());
		// The server has no such file, so the request fails and only onErrorResponse runs.
		screen.request("http://www.app-server.example/files/none.png", null, Request.Method.GET, callBack);
		waitFor(() -> !got.isEmpty());
		assertEquals(List.of("error"), got);
	}
}
