/*
 * Checks PersonalCenterActivity after seeding a nickname, two appointments and one report on the
 * server. It covers the header texts and counts, long-press copying of the invite code, the screen
 * each entry opens, the points and shop screens, calling the manager and closing. The header
 * counts come from the seeded data: two appointments show as 2 and the single report as 1.
 */
package com.torvenia.qihu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.torvenia.qihu.R;
import com.torvenia.qihu.ScreenTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class PersonalCenterTest extends ScreenTest {

	@Test
	public void showsTheUserAndOpensEachEntry() throws Exception {
		String token = signIn("13800001111", "abc123").getString("token");
		call("modify_user_info", new JSONObject().put("token", token).put("nickName", "胡理财"));
		int appointId = 0;
		for (String customer : new String[] {"张三", "李四"}) {
			// The loop keeps only the last appointment id, so the report goes to the second
			// appointment.
			appointId = call("appoint_product", new JSONObject().put("token", token).put("productId", 1)
					.put("customerName", customer).put("appointAmount", 100)).getJSONObject("data").getInt("appointId");
		}
		call("report_product", new JSONObject().put("token", token).put("appointId", appointId).put("customerName", "李四")
				.put("payAmount", 100).put("payReceiptUri", "http://x/receipt.jpg"));
		// The invite code is read from the server so the screen's text can be compared without
		// hard-coding it.
		String code = call("get_user_info", new JSONObject().put("token", token)).getJSONObject("data").getJSONObject("user").getString("spreadCode");

		PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		// The remaining header fields are checked only after the invite code text has appeared.
		waitFor(() -> text(center, R.id.tv_visit_code).length() > 0);
		assertEquals("胡理财", text(center, R.id.tv_name));
		assertEquals("4008001234", text(center, R.id.tv_phone));
		assertEquals("0", text(center, R.id.tv_integral));
		assertEquals("2", text(center, R.id.tv_order));
		assertEquals("1", text(center, R.id.tv_form));
		assertEquals(code, text(center, R.id.tv_visit_code));
		assertEquals("未认证", text(center, R.id.tv_is_certification));
		assertEquals(R.drawable.ic_default_avatar,
				shadowOf(center.findViewById(R.id.iv_avatar).getBackground()).getCreatedFromResId());

		// A long click on the code must copy it to the clipboard and show a confirmation toast.
		center.findViewById(R.id.tv_visit_code).performLongClick();
		ClipboardManager clipboard = (ClipboardManager) center.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

		// Entries and target screens are paired by index, so both arrays must keep the same length
		// and order.
		int[] entries = {R.id.tv_bank, R.id.tv_adress, R.id.tv_seeting, R.id.iv_avatar, R.id.ly_certification,
				R.id.ly_order, R.id.ly_form};
		Class<?>[] screens = {BankActivity.class, AdressActivity.class, SettingActivity.class, PersonalSettingActivity.class,
				CertificationActivity.class, MyAppointActivity.class, MyReportActivity.class};
		for (int i = 0; i < entries.length; i++) {
			center.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
		}

		center.findViewById(R.id.ly_score).performClick();
		// The points screen is built from the started intent and must show the same zero balance.
		Activity integral = Robolectric.buildActivity(IntegralActivity.class, shadowOf(center).getNextStartedActivity()).setup().get();
		assertEquals("0", text(integral, R.id.tv_point));

		center.findViewById(R.id.tv_shop).performClick();
		Activity shop = Robolectric.buildActivity(ShopActivity.class, shadowOf(center).getNextStartedActivity()).setup().get();
		// Reads the URL the shop web view loaded, then fetches that page from the server to check
		// it shows the user's name and points.
		String page = shadowOf((WebView) shop.findViewById(R.id.wb_shop)).getLastLoadedUrl();
		assertEquals(server.getUrl() + "user/myshop/point_shop?userid=" + userPrefs().getString("userId", ""), page);
		try (InputStream in = new URL(page).openStream()) {
			String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(html, html.contains("胡理财") && html.contains("当前积分：0"));
		}

		center.findViewById(R.id.ly_my_manager).performClick();
		Intent dial = shadowOf(center).getNextStartedActivity();
		// ACTION_CALL with a tel: URI dials the manager number that the header shows.
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:4008001234", dial.getDataString());

		center.findViewById(R.id.iv_close).performClick();
		assertTrue(center.isFinishing());
	}

}
