/*
 * Drives the home tab of MainActivity with data from ScreenTest's server. Each test signs in or
 * stays logged out, seeds data through call, opens the screen and uses waitFor to wait for loads
 * before checking views, started intents and user prefs. home() sets the main field, and the
 * intent checks read it through shadowOf(main), so home() must run first. The timer test builds
 * its own activity controller so it can drive the screen through pause, stop and destroy.
 */
package com.torvenia.qihu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.TextRoundCornerProgressBar;
import com.ixrivia.easycomponent.listview.ECListViewLayout;
import com.torvenia.qihu.R;
import com.torvenia.qihu.ScreenTest;
import com.torvenia.qihu.widget.NetworkImageIndicatorView;
import com.welrelio.android.widget.TabGroup;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Set;

/** Home tab: carousel, notices, hot products, avatar, saved user info and the category shortcuts. */
public class HomeTest extends ScreenTest {

	/**
	 * Null until home() sets it; every shadowOf(main) check depends on that call having happened.
	 */
	private MainActivity main;

	/** Opens the main screen; its home tab. */
	private View home() {
		main = open(MainActivity.class, null);
		// Fragment 0 of the tab group is the home tab, and its root view is where the tests look
		// up every home widget.
		return ((TabGroup) main.findViewById(R.id.tab_group)).getFragment(0).getView();
	}


	@Test
	public void homeShowsTheServersContentAndOpensIt() throws Exception {
		// The nickname and signature set next are what the home load later stores in user prefs.
		String token = signIn("13911112222", "home123").getString("token");
		call("modify_user_info", new JSONObject().put("token", token).put("nickName", "小周").put("signature", "稳中求进"));
		View home = home();
		ListView list = ((ECListViewLayout) home.findViewById(R.id.eclayout)).getListView();
		// The list fills asynchronously; waiting for more than three rows before asserting exactly
		// four means the header and all three hot products have arrived.
		waitFor(() -> list.getAdapter() != null && list.getCount() > 3);
		assertEquals(4, list.getCount()); // header + the three hot products
		// Position 0 is the header, so position 1 is the first product.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("鑫诚1号集合资金信托计划", text(row, R.id.tv_product_name));
		assertEquals("9.5%~10.5%", text(row, R.id.tv_expect_yield));
		assertEquals("24月", text(row, R.id.tv_invest_period));
		assertEquals("房地产", text(row, R.id.tv_invest_aspect));
		assertEquals("1.5%~2%", text(row, R.id.tv_rebate_ratio));
		assertEquals("热销", text(row, R.id.tv_product_mark1));
		assertEquals("固定收益", text(row, R.id.tv_product_mark2));
		assertEquals("65%", ((TextRoundCornerProgressBar) row.findViewById(R.id.progressbar)).getProgressText());
		// Position 3 is a product with no tags, so both tag views are expected hidden.
		View noTags = list.getAdapter().getView(3, null, list);
		assertEquals("180天", text(noTags, R.id.tv_invest_period));
		assertEquals(View.GONE, noTags.findViewById(R.id.tv_product_mark1).getVisibility());
		// Passing the two-tag row as convertView checks that the adapter hides the tag views again
		// on reuse instead of keeping the old row's visibility.
		View recycled = list.getAdapter().getView(3, row, list); // the row that showed two tags
		assertEquals(View.GONE, recycled.findViewById(R.id.tv_product_mark1).getVisibility());
		assertEquals(View.GONE, recycled.findViewById(R.id.tv_product_mark2).getVisibility());

		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		assertEquals(2, shadowOf(main).getNextStartedActivity().getIntExtra("productId", 0));

		NetworkImageIndicatorView carousel = home.findViewById(R.id.network_indicate_view);
		// Child 0 of the indicator view is its ViewPager, and tapping page child 1 must start
		// ProductDetailActivity with productId 3.
		waitFor(() -> carousel.getTotalCount() == 3);
		((ViewPager) carousel.getChildAt(0)).getChildAt(1).performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(3, detail.getIntExtra("productId", 0));

		ViewPager notices = home.findViewById(R.id.vp_notice_title);
		// The second notice's tap must open WebViewActivity on the server's notice/2 page.
		waitFor(() -> notices.getChildCount() == 2);
		assertEquals("平台系统升级公告", ((TextView) notices.getChildAt(0)).getText().toString());
		notices.getChildAt(1).performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(server.getUrl() + "notice/2", web.getStringExtra("url"));
		// Capturing the current page and then waiting for it to change checks that the notice
		// pager advances by itself.
		int shown = notices.getCurrentItem();
		waitFor(() -> notices.getCurrentItem() != shown);

		// For a signed-in user the avatar opens the personal centre; the logged-out case is the
		// last test.
		home.findViewById(R.id.iv_left).performClick();
		assertEquals(PersonalCenterActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// After the home load, the manager number, profile fields and certification flag must be
		// in user prefs; the boolean defaults to true so that a missing key fails assertFalse.
		assertEquals("4008001234", userPrefs().getString("manager_mobile", null));
		assertEquals("小周", userPrefs().getString("nickName", null));
		assertEquals("稳中求进", userPrefs().getString("signature", null));
		assertFalse(userPrefs().getBoolean("hasCertificated", true));
	}

	@Test
	public void categoryShortcutsFilterTheProductsTab() throws Exception {
		signIn("13911113333", "home123");
		View home = home();
		// The fund shortcut should switch to tab 1; idling the main looper for 150 ms lets delayed
		// main-thread work run before the checks.
		home.findViewById(R.id.ly_product_cat_fund).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		TabGroup tabs = (TabGroup) main.findViewById(R.id.tab_group);
		assertTrue(tabs.getChildAt(1).isSelected());
		assertFalse(tabs.getFragment(1).isHidden());
		View products = tabs.getFragment(1).getView();
		ECListViewLayout list = products.findViewById(R.id.eclayout);
		// The products fragment must settle on a single matching product.
		waitFor(() -> list.getAdaper().getCount() == 1);
		assertEquals("远景成长私募基金", list.getAdaper().getItem(0).getString("productName"));
		assertEquals("私募", text(products, R.id.tv_filter_product_category));

		// The second shortcut reuses the same products list, so the wait keys on productId 4
		// rather than on the count, which was already 1 after the first filter.
		home.findViewById(R.id.ly_product_cat_other).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		waitFor(() -> list.getAdaper().getItem(0).optInt("productId") == 4);
		assertEquals(1, list.getAdaper().getCount());
		assertEquals("PE/AC", text(products, R.id.tv_filter_product_category));
	}

	@Test
	public void closingTheMainScreenStopsTheNoticeTimerAndCarousel() throws Exception {
		signIn("13911114444", "home123");
		// Timer threads that exist before the screen is built, so that later only threads this
		// screen started count.
		Set<Thread> before = timerThreads();
		// Built with a controller rather than open() so the test can take the screen through to
		// destroy.
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		View home = ((TabGroup) screen.get().findViewById(R.id.tab_group)).getFragment(0).getView();
		ViewPager notices = home.findViewById(R.id.vp_notice_title);
		NetworkImageIndicatorView carousel = home.findViewById(R.id.network_indicate_view);
		// Both loads must be running before teardown, or the checks below would pass without
		// anything to stop.
		waitFor(() -> notices.getChildCount() == 2 && carousel.getTotalCount() == 3);
		screen.pause().stop().destroy();
		// Holds once every timer thread still alive was already alive before the screen, meaning
		// the screen's timers have ended.
		waitFor(() -> before.containsAll(timerThreads()));
		int shown = carousel.getCurrentIndex(); // and the carousel stops turning
		// Five idle seconds on the main looper would move the carousel if it were still scheduled
		// to turn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(shown, carousel.getCurrentIndex());
	}

	@Test
	public void avatarAsksALoggedOutUserToLogIn() {
		// There is no signIn, so the home tab runs logged out.
		View home = home();
		home.findViewById(R.id.iv_left).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
