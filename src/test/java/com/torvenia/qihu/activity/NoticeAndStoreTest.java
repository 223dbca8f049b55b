/*
 * Covers the notices tab (tab 3) and the store tab (tab 2) of MainActivity. The notice tests check
 * unread and read colours, marking a message read and paging to the next page. The store tests
 * check the collected-products grid, reloading after the detail screen returns, and
 * pull-to-refresh. Server state is changed through call and compared with what the views show, and
 * collected gives the server's own list to compare against. tab selects a tab before reading its
 * fragment view, and drag lays a view out and sends down, move and up events so the refresh widget
 * sees a full gesture.
 */
package com.torvenia.qihu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.ixrivia.easycomponent.listview.ECListViewLayout;
import com.torvenia.qihu.R;
import com.torvenia.qihu.ScreenTest;
import com.welrelio.android.widget.TabGroup;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class NoticeAndStoreTest extends ScreenTest {

	@Test
	public void noticesShowUnreadAndATapReadsOne() throws Exception {
		String token = signIn("13900001111", "abc123").getString("token");
		// The appointment creates a message naming the customer; together with the registration
		// message that makes two.
		call("appoint_product", new JSONObject().put("token", token).put("productId", 1).put("customerName", "王五").put("appointAmount", 50));
		ListView list = ((ECListViewLayout) tab(main(), 3).findViewById(R.id.eclayout)).getListView();
		waitFor(() -> list.getAdapter() != null && list.getCount() == 2);
		// Unread rows use ProductNameFontColor and read rows use ContentColor; the text colour is
		// the only read marker checked.
		int unread = list.getResources().getColor(R.color.ProductNameFontColor);
		assertTrue(content(list, 0).getText().toString().contains("王五"));
		assertEquals(unread, content(list, 0).getCurrentTextColor());
		// The time text must be a four-digit year, month and day, a space, then a colon before
		// hours, minutes and seconds.
		assertTrue(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_notice_time)).getText().toString()
				.matches("\\d{4}-\\d\\d-\\d\\d :\\d\\d:\\d\\d:\\d\\d"));

		// Reading row 0 must update the server too: only the first message becomes read, which is
		// checked by joining both hasRead values.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		int read = list.getResources().getColor(R.color.ContentColor);
		waitFor(() -> content(list, 0).getCurrentTextColor() == read);
		assertEquals(unread, content(list, 1).getCurrentTextColor());
		JSONArray messages = call("get_message_list", new JSONObject().put("token", token)).getJSONArray("data");
		assertEquals("true/false", messages.getJSONObject(0).get("hasRead") + "/" + messages.getJSONObject(1).get("hasRead"));
	}

	@Test
	public void noticesLoadTheNextPageAtTheEnd() throws Exception {
		String token = signIn("13900004444", "abc123").getString("token");
		for (int i = 0; i < 11; i++) { // with the one on registering: 12 messages, two pages of 10
			call("appoint_product", new JSONObject().put("token", token).put("productId", 1).put("customerName", "客户" + i).put("appointAmount", 10));
		}
		ListView list = ((ECListViewLayout) tab(main(), 3).findViewById(R.id.eclayout)).getListView();
		// The first page holds ten messages.
		waitFor(() -> list.getAdapter() != null && list.getCount() == 10);
		// The list needs a size and a layout before setSelection can bring row 9 on screen; the
		// second layout after the selection is expected to reach the end and request page two.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		list.setSelection(9);
		list.layout(0, 0, 480, 800);
		waitFor(() -> list.getCount() == 12);
		// The last row, index 11, is the oldest message, the one from registering.
		assertTrue(content(list, 11).getText().toString().contains("注册"));
	}

	@Test
	public void storeShowsCollectedAndRefreshesAfterTheDetail() throws Exception {
		String token = signIn("13900002222", "abc123").getString("token");
		// Flag 2 collects a product, and flag 1, used in the pull test, removes it.
		collect(token, 1, 2);
		collect(token, 2, 2);
		MainActivity main = main();
		GridView grid = ((PullToRefreshGridView) tab(main, 2).findViewById(R.id.gridView)).getRefreshableView();
		waitFor(() -> grid.getCount() == 2);
		// The grid's order must match the server's list order.
		assertEquals(collected(token), names(grid));
		String kept = names(grid).get(1);

		// The picture opens the detail for a result with request code 2, so the store can react
		// when the detail returns.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_store_picture).performClick();
		ShadowActivity.IntentForResult detail = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(2, detail.requestCode);
		Activity product = Robolectric.buildActivity(ProductDetailActivity.class, detail.intent).setup().get();
		ImageView star = (ImageView) product.findViewById(R.id.iv_collect);
		// The detail first shows the collected star, and clicking it uncollects the product.
		waitFor(() -> star.getDrawable() != null && shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.ic_collect_active);
		star.performClick();
		waitFor(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		// Even a cancelled result must reload the grid, so the uncollected product disappears and
		// only the other one remains.
		shadowOf(main).receiveResult(detail.intent, Activity.RESULT_CANCELED, null);
		waitFor(() -> grid.getCount() == 1);
		assertEquals(kept, names(grid).get(0));
	}

	@Test
	public void pullUpAsksTheNextPageAndPullDownReloads() throws Exception {
		String token = signIn("13900003333", "abc123").getString("token");
		collect(token, 1, 2);
		collect(token, 2, 2);
		collect(token, 3, 2);
		PullToRefreshGridView pull = (PullToRefreshGridView) tab(main(), 2).findViewById(R.id.gridView);
		GridView grid = pull.getRefreshableView();
		waitFor(() -> grid.getCount() == 3);
		List<String> shown = names(grid);
		// These changes come after the first load: product 1 is removed and product 4 added, so a
		// full reload still shows three items, but different ones.
		collect(token, 1, 1);
		collect(token, 4, 2);
		// Pulling up must not reload the first page, so the grid keeps the old names although the
		// server's list has changed.
		drag(pull, -300);
		settle();
		assertEquals(shown, names(grid));
		// Pulling down reloads from the start and must then equal the server's list.
		drag(pull, 300);
		waitFor(() -> names(grid).equals(collected(token)));
		assertEquals(3, grid.getCount());
	}

	@Test
	public void aFailedPullEndsTheRefreshSoTheNextPullLoads() throws Exception {
		String token = signIn("13900005555", "abc123").getString("token");
		collect(token, 1, 2);
		PullToRefreshGridView pull = (PullToRefreshGridView) tab(main(), 2).findViewById(R.id.gridView);
		GridView grid = pull.getRefreshableView();
		waitFor(() -> grid.getCount() == 1);
		// An expired token makes the refresh fail with the login-expired toast.
		userPrefs().edit().putString("token", "expired").commit();
		drag(pull, 300);
		waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		// With the token restored, the next pull must load, which only happens if the failed
		// refresh was ended.
		userPrefs().edit().putString("token", token).commit();
		collect(token, 2, 2);
		drag(pull, 300);
		waitFor(() -> grid.getCount() == 2);
	}

	private MainActivity main() {
		return open(MainActivity.class, null);
	}

	private static View tab(MainActivity main, int index) {
		// The tab is clicked first so its fragment is shown before its view is read.
		TabGroup tabs = (TabGroup) main.findViewById(R.id.tab_group);
		tabs.getChildAt(index).performClick();
		return tabs.getFragment(index).getView();
	}

	private static TextView content(ListView list, int row) {
		return (TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_notice_content);
	}

	private static List<String> names(GridView grid) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < grid.getCount(); i++) {
			// Fresh row views are built for every position instead of reading on-screen children,
			// so this works without a layout pass.
			names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_store_name)).getText().toString());
		}
		return names;
	}

	private void collect(String token, int productId, int flag) throws Exception {
		call("modify_collect_status", new JSONObject().put("token", token).put("objectType", 1).put("objectId", productId).put("flag", flag));
	}

	/**
	 * The server's collected product names in server order; checked exceptions are wrapped so this
	 * can be called inside waitFor lambdas.
	 */
	private List<String> collected(String token) {
		List<String> names = new ArrayList<>();
		try {
			JSONArray items = call("get_collect_product_list", new JSONObject().put("token", token)).getJSONArray("data");
			for (int i = 0; i < items.length(); i++) {
				names.add(items.getJSONObject(i).getString("productName"));
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return names;
	}

	/** A finger drag over the laid-out view: down (dy > 0) pulls from the top, up (dy < 0) from the end. */
	private static void drag(View view, int dy) {
		// A height of 1600 with a start at 100 or 1000 keeps a 300-pixel drag inside the view: a
		// pull down runs from 100 to 400, a pull up from 1000 to 700.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 1600);
		// All three events share down time t, and the 50 ms steps give the move and the up
		// increasing event times.
		long t = SystemClock.uptimeMillis();
		int y = dy > 0 ? 100 : 1000;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, y + dy, 0));
	}
}
