/*
 * Checks ProductDetailActivity for several seeded products: field formatting, the extra info list,
 * the labels a fund uses, disabled actions, collecting, sharing, calling and mailing an
 * attachment. detail signs in once per test instance and keeps the token in a field, so
 * collectTogglesOnTheServer can query the server as the same user. It then opens the screen with a
 * productId extra and waits until the name shows.
 */
package com.torvenia.qihu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvenia.qihu.R;
import com.torvenia.qihu.ScreenTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Product detail: what it shows, collect, share, call and the attachment mail. */
public class ProductDetailTest extends ScreenTest {

	/**
	 * Null until the first detail call; JUnit creates a new instance for each test, so every test
	 * signs in anew.
	 */
	private String token;

	/** Opens the detail of a product as the lists do, and waits until it shows. */
	private Activity detail(int productId) throws Exception {
		if (token == null) {
			token = signIn("13933334444", "show123").getString("token");
		}
		Intent open = new Intent().putExtra("productId", productId);
		Activity detail = Robolectric.buildActivity(ProductDetailActivity.class, open).setup().get();
		waitFor(() -> text(detail, R.id.tv_product_name).length() > 0);
		return detail;
	}


	@Test
	public void detailShowsTheProduct() throws Exception {
		Activity detail = detail(1);
		assertEquals("鑫诚1号集合资金信托计划", text(detail, R.id.tv_product_name));
		assertEquals("65.5%", text(detail, R.id.tv_pay_radio));
		// Tiered values are joined with newlines, one line per tier.
		assertEquals("100万≤X<300万\n300万以上", text(detail, R.id.tv_subscription_amount));
		assertEquals("9.5%\n10.5%", text(detail, R.id.tv_expect_yield));
		assertEquals("1.5%\n2%", text(detail, R.id.tv_rebate_ratio));
		List<String> texts = visibleTexts(detail);
		// Finds the issuer label and compares the fifteen texts from there, so whatever is shown
		// before it does not matter.
		int issuer = texts.indexOf("发行方 : ");
		assertEquals(List.of("发行方 : ", "华信信托有限公司", "投资期限 : ", "24个月", "投资领域 : ", "房地产", "派息方式 : ", "按年付息",
				"融资人 : ", "某市城建投资公司", "是否结构化 : ", "否", "产品亮点", "政府平台融资，收益稳定。", "风控措施"),
				texts.subList(issuer, issuer + 15));
		assertTrue(detail.findViewById(R.id.btn_appoint).isEnabled());
		assertTrue(detail.findViewById(R.id.btn_report).isEnabled());
	}

	@Test
	public void numericRaiseProgressStillShowsTheProduct() throws Exception {
		assertEquals("汇金量化对冲资管计划", text(detail(6), R.id.tv_product_name));
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void extraInfoCardsScaleTheirSpacingAt240Dpi() throws Exception {
		ViewGroup extras = detail(1).findViewById(R.id.ly_product_extra_info);
		// hdpi is 240 dpi, a scale of 1.5, so 16 dp becomes 24 px for both the first card's top
		// padding and the second card's top margin.
		assertEquals(24, extras.getChildAt(0).getPaddingTop()); // 16 dp
		assertEquals(24, ((LinearLayout.LayoutParams) extras.getChildAt(1).getLayoutParams()).topMargin);
	}

	@Test
	public void fundShowsFeesAndStoppedProductCannotBeAppointed() throws Exception {
		// A fund reuses the three value views under different labels, for the two fees and the
		// manager.
		Activity fund = detail(3);
		assertEquals("前端收费", text(fund, R.id.tv_label1));
		assertEquals("认购费1%", text(fund, R.id.tv_subscription_amount));
		assertEquals("后端收费", text(fund, R.id.tv_label2));
		assertEquals("超额收益的20%", text(fund, R.id.tv_expect_yield));
		assertEquals("基金经理", text(fund, R.id.tv_label3));
		assertEquals("李明", text(fund, R.id.tv_rebate_ratio));

		Activity stopped = detail(4);
		// Product 4 shows "是" for the structured field, and both its appoint and report buttons
		// are disabled.
		assertTrue(visibleTexts(stopped).contains("是")); // 是否结构化
		assertFalse(stopped.findViewById(R.id.btn_appoint).isEnabled());
		assertFalse(stopped.findViewById(R.id.btn_report).isEnabled());
	}

	@Test
	public void collectTogglesOnTheServer() throws Exception {
		Activity detail = detail(2);
		ImageView icon = (ImageView) detail.findViewById(R.id.iv_collect);
		JSONObject mine = new JSONObject().put("token", token);
		icon.performClick();
		// Both the toast and the active icon must appear before the server's list is queried.
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()) && showing(icon, R.drawable.ic_collect_active));
		assertEquals(2, call("get_collect_product_list", mine).getJSONArray("data").getJSONObject(0).getInt("productId"));

		icon.performClick();
		waitFor(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()) && showing(icon, R.drawable.ic_collect_default));
		assertEquals(0, call("get_collect_product_list", mine).getJSONArray("data").length());
	}

	private static boolean showing(ImageView icon, int drawable) {
		// Constant states are compared because each getDrawable call returns a new object, while
		// drawables from the same resource share a constant state.
		return icon.getDrawable().getConstantState() == icon.getContext().getDrawable(drawable).getConstantState();
	}

	@Test
	public void shareAndCallHandOnTheProductAndTheManager() throws Exception {
		// Setting the number here means the call button can be tested without opening the home
		// tab.
		userPrefs().edit().putString("manager_mobile", "4008005678").commit(); // as the home tab saves it
		Activity detail = detail(1);
		detail.findViewById(R.id.iv_share).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		share.findViewById(R.id.ly_wechat).performClick();
		assertFalse(share.isShowing());
		// The share goes through a chooser; the inner intent carries the product name as subject
		// and the pay ratio plus the product link as text.
		Intent send = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("鑫诚1号集合资金信托计划", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("65.5%\nhttp://www.app-server.example/user/myshop/product_info?userid="
				+ userPrefs().getString("userId", "") + "&productid=1", send.getStringExtra(Intent.EXTRA_TEXT));

		detail.findViewById(R.id.tv_customer_service).performClick();
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4008005678", call.getDataString());
	}

	@Test
	public void shareOfAProductThatFailedToLoadSharesNothing() throws Exception {
		signIn("13933335555", "show123");
		// Product 99 is not on the server, so the load fails with a toast, and sharing must then
		// close the dialog without starting anything.
		Activity detail = Robolectric.buildActivity(ProductDetailActivity.class, new Intent().putExtra("productId", 99)).setup().get();
		waitFor(() -> "产品不存在".equals(ShadowToast.getTextOfLatestToast()));
		detail.findViewById(R.id.iv_share).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		share.findViewById(R.id.ly_wechat).performClick();
		assertFalse(share.isShowing());
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void attachmentIsMailedOnceAnEmailIsTyped() throws Exception {
		Activity detail = detail(5);
		detail.findViewById(R.id.tv_get_product_attachment).performClick();
		Intent open = shadowOf(detail).getNextStartedActivity();
		Activity attach = Robolectric.buildActivity(ProductAttachmentActivity.class, open).setup().get();
		View send = attach.findViewById(R.id.btn_sure);
		TextView email = (TextView) attach.findViewById(R.id.et_contract_address);
		// The send button is enabled only while the email field is not empty.
		assertFalse(send.isEnabled());
		email.setText("lin.wei@mail");
		assertTrue(send.isEnabled());
		email.setText("");
		assertFalse(send.isEnabled());
		email.setText("lin.wei@mail");
		send.performClick();
		// This address passes the non-empty check but is rejected on send: the format toast shows,
		// the screen stays open and no mail reaches the server.
		waitFor(() -> "邮箱格式不正确".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(attach.isFinishing());
		assertNull(server.lastMail());

		email.setText("lin.wei@mail.example");
		send.performClick();
		waitFor(attach::isFinishing);
		// The mail starts with the recipient line, then a subject naming the product.
		assertTrue(server.lastMail().startsWith("To: lin.wei@mail.example\nSubject: 《恒泰短期信托计划》"));
	}
}
