/*
 * Drives the products tab of the main screen and the product search screen, checking which product
 * ids the list shows after each choice. openProductsTab must run first in the tab tests, because
 * it fills main, tab and list for the other helpers and waits until all six products are loaded.
 * openFilter and ok work as a pair. openFilter records in filterRequest the intent the tab started
 * for a result, and ok answers that same request, so each ok must follow its own openFilter. The
 * search tests build their screen through openSearch and use none of these fields.
 */
package com.torvenia.qihu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixrivia.easycomponent.listview.ECListViewLayout;
import com.torvenia.qihu.R;
import com.torvenia.qihu.ScreenTest;
import com.welrelio.android.widget.TabGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Products tab (category menu, filter screen, search icon) and the search screen. */
public class ProductListTest extends ScreenTest {

	/**
	 * The main screen opened by openProductsTab; started activities and returned results are read
	 * and delivered through its shadow.
	 */
	private MainActivity main;
	private View tab;
	/**
	 * The tab's product list; its adapter items are JSON objects whose productId the id helpers
	 * read.
	 */
	private ECListViewLayout list;
	/**
	 * Written by openFilter and read by ok, which delivers the filter result against this exact
	 * request.
	 */
	private Intent filterRequest;

	private void openProductsTab() throws Exception {
		signIn("13922223333", "list123");
		main = open(MainActivity.class, null);
		TabGroup tabs = (TabGroup) main.findViewById(R.id.tab_group);
		// Child 1 of the tab group is the products tab.
		tabs.getChildAt(1).performClick();
		tab = tabs.getFragment(1).getView();
		list = tab.findViewById(R.id.eclayout);
		// Loading is asynchronous, so the row count is polled; six is the full, unfiltered list
		// that later steps narrow down from.
		waitFor(() -> list.getAdaper().getCount() == 6);
	}

	/**
	 * Reads productId from each adapter item in list order; an item without one gives 0, as optInt
	 * defaults.
	 */
	private static List<Integer> ids(ECListViewLayout list) {
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < list.getAdaper().getCount(); i++) {
			ids.add(list.getAdaper().getItem(i).optInt("productId"));
		}
		return ids;
	}

	private static void waitForIds(ECListViewLayout list, String ids) {
		// Compares the printed list, so the expected string must use List.toString spacing, for
		// example "[2, 6]" and not "[2,6]".
		waitFor(() -> ids(list).toString().equals(ids));
	}


	/** Opens the filter screen from the tab, as the tab starts it. */
	private ActivityController<ProductFilterActivity> openFilter() {
		// The tab starts the filter screen for a result, and the shadow keeps that request so the
		// same intent can build the filter screen.
		tab.findViewById(R.id.ry_order).performClick();
		filterRequest = shadowOf(main).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(ProductFilterActivity.class, filterRequest).setup();
	}

	private static CheckBox option(Activity filter, int view, int index) {
		// Child 1 of the section's view group holds the option boxes, and index counts among them
		// from zero.
		return (CheckBox) ((ViewGroup) ((ViewGroup) filter.findViewById(view)).getChildAt(1)).getChildAt(index);
	}

	/** Taps OK and hands the result back to the main screen, which passes it to the tab. */
	private void ok(ActivityController<ProductFilterActivity> filter) {
		filter.get().findViewById(R.id.btn_ok).performClick();
		assertTrue(filter.get().isFinishing());
		// Only an empty intent with RESULT_OK reaches the main screen, so the tab cannot take the
		// choices from this intent.
		shadowOf(main).receiveResult(filterRequest, Activity.RESULT_OK, new Intent());
	}

	/** Binds a product without tags into the row of one with two, as a scrolling list reuses rows. */
	private static void untaggedInRecycledRow(ECListViewLayout list, int tagged, int untagged) {
		ListView rows = list.getListView();
		// The first getView builds a fresh row for the tagged product, and that row is passed as
		// convertView for the untagged one. Both marks must end up GONE, so binding has to hide
		// marks, not only show them.
		View row = list.getAdaper().getView(untagged, list.getAdaper().getView(tagged, null, rows), rows);
		assertEquals(View.GONE, row.findViewById(R.id.tv_product_mark1).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.tv_product_mark2).getVisibility());
	}

	@Test
	public void productsTabFiltersByCategoryAndFilterScreen() throws Exception {
		openProductsTab();
		untaggedInRecycledRow(list, 0, 4); // products 1 and 5
		tab.findViewById(R.id.select_menu).performClick();
		// The category menu opens as a popup whose content is a radio group; child 2 picks the
		// category that leaves products 2 and 6.
		RadioGroup menu = (RadioGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.getChildAt(2).performClick();
		waitForIds(list, "[2, 6]");
		assertEquals("资管", text(tab, R.id.tv_filter_product_category));

		ActivityController<ProductFilterActivity> filter = openFilter();
		option(filter.get(), R.id.fv_invest_period, 3).performClick(); // 24个月
		option(filter.get(), R.id.fv_rebate_period, 1).performClick(); // 1%-3%
		option(filter.get(), R.id.fv_expect_yield, 0).performClick(); // first open has it checked: tap clears it
		ok(filter);
		waitForIds(list, "[6]"); // the category still applies
		// The label joins the chosen options with "+" in section order, period then rebate; the
		// cleared yield option adds nothing.
		assertEquals("24个月+1%-3%", text(tab, R.id.tv_filter_order));

		// Position 0 now holds product 6, the only one left, and its id travels in the detail
		// intent.
		list.getListView().performItemClick(null, 0, 0);
		assertEquals(6, shadowOf(main).getNextStartedActivity().getIntExtra("productId", 0));
		tab.findViewById(R.id.iv_right).performClick();
		assertEquals(ProductSearchActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Checks that reopening the filter shows the last confirmed choices, that unticking the period
	 * drops it from the label, and that reset brings back all six products and the default label.
	 */
	@Test
	public void filterChoicesAreKeptAndResetShowsDefaultOrder() throws Exception {
		openProductsTab();
		ActivityController<ProductFilterActivity> filter = openFilter();
		option(filter.get(), R.id.fv_invest_period, 4).performClick(); // 24个月以上
		option(filter.get(), R.id.fv_rebate_period, 2).performClick(); // 3%以上
		option(filter.get(), R.id.fv_expect_yield, 3).performClick(); // 12%以上
		ok(filter);
		waitForIds(list, "[3]");
		assertEquals("24个月以上+3%以上+12%以上", text(tab, R.id.tv_filter_order));

		filter = openFilter();
		assertTrue(option(filter.get(), R.id.fv_rebate_period, 2).isChecked());
		assertTrue(option(filter.get(), R.id.fv_expect_yield, 3).isChecked());
		// Only the saved period option is ticked, not the first one.
		assertFalse(option(filter.get(), R.id.fv_invest_period, 0).isChecked());
		assertTrue(option(filter.get(), R.id.fv_invest_period, 4).isChecked());
		option(filter.get(), R.id.fv_invest_period, 4).performClick(); // no period: the label starts with the rebate
		ok(filter);
		assertEquals("3%以上+12%以上", text(tab, R.id.tv_filter_order));

		filter = openFilter();
		// Reset only unticks the options on screen; the tab changes after ok delivers the result.
		filter.get().findViewById(R.id.btn_reset).performClick();
		assertFalse(option(filter.get(), R.id.fv_rebate_period, 2).isChecked());
		ok(filter);
		waitForIds(list, "[1, 2, 3, 4, 5, 6]");
		assertEquals("筛选", text(tab, R.id.tv_filter_order));
	}

	/**
	 * The certification flag is saved before the search screen is built, and the method waits for
	 * the full six-product list. The flag decides whether rebate ratios are shown.
	 */
	private ECListViewLayout openSearch(boolean certificated) throws Exception {
		signIn("13922224444", "find123");
		userPrefs().edit().putBoolean("hasCertificated", certificated).commit(); // as the home tab saves it
		Activity search = Robolectric.buildActivity(ProductSearchActivity.class).setup().get();
		ECListViewLayout found = search.findViewById(R.id.eclayout);
		waitFor(() -> found.getAdaper().getCount() == 6);
		return found;
	}

	@Test
	public void searchFiltersOnEachChangeAndOpensTheDetail() throws Exception {
		ECListViewLayout found = openSearch(false);
		Activity search = (Activity) found.getContext();
		TextView field = search.findViewById(R.id.et_search);
		// Each setText refilters at once with no submit step, so a wait for the matching ids
		// follows every change.
		field.setText("信托");
		waitForIds(found, "[1, 5]");
		untaggedInRecycledRow(found, 0, 1);
		field.setText("私募基金");
		waitForIds(found, "[3]");
		ListView rows = found.getListView();
		// Without certification the rebate column shows a notice instead of rates.
		assertEquals("认证后可见", text(rows.getAdapter().getView(0, null, rows), R.id.tv_rebate_ratio));
		rows.performItemClick(null, 0, 0);
		assertEquals(3, shadowOf(search).getNextStartedActivity().getIntExtra("productId", 0));
		// Opening a result also closes the search screen.
		assertTrue(search.isFinishing());
	}

	@Test
	public void searchShowsRebatesToACertificatedUser() throws Exception {
		ECListViewLayout found = openSearch(true);
		ListView rows = found.getListView();
		// A certificated user sees the first product's two rebate rates, one per line.
		assertEquals("1.5%\n2%", text(rows.getAdapter().getView(0, null, rows), R.id.tv_rebate_ratio));
	}
}
