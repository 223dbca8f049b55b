/*
 * Exercises appointment flows against the server, with one account signed in before each test and
 * its token kept for direct calls. Most tests create appointments straight through appoint_product
 * with amount 300000 and a fixed payTime. The screen under test is then built as its caller would
 * build it: ProductAppointActivity with productId and productName extras, ChooseAppointActivity
 * with an action and productId, or ProductAppointListDialog hosted in a plain Activity. Lists sit
 * inside an ECListViewLayout, and rows are produced through the adapter so their buttons can be
 * clicked. Server state is read back through get_appoint_list.
 */
package com.torvenia.qihu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrivia.easycomponent.listview.ECListViewLayout;
import com.torvenia.qihu.R;
import com.torvenia.qihu.ScreenTest;
import com.torvenia.qihu.entity.Product;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;

/** Appointing a product, choosing an appointment, applying for a contract, and the appointment list dialog. */
public class AppointTest extends ScreenTest {

	/**
	 * Set by logIn before each test and sent with every appoint and appointments call.
	 */
	private String token;

	@Before
	public void logIn() throws Exception {
		token = signIn("13800138008", "secret8").getString("token");
	}

	@Test
	public void appointsProduct() throws Exception {
		ProductAppointActivity form = appointForm(1);
		assertEquals("鑫诚1号集合资金信托计划", text(form, R.id.tv_product_name));
		type(form, R.id.et_customer_name, "周雨桐");
		type(form, R.id.et_appoint_amount, "250000");
		form.findViewById(R.id.et_pay_date).performClick();
		// OK is clicked without changing the picker, so the pay date is today.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		LocalDate today = LocalDate.now();
		// The date is shown without zero padding: month 3 shows as 3, not 03.
		assertEquals(today.getYear() + "年" + today.getMonthValue() + "月" + today.getDayOfMonth() + "日", text(form, R.id.et_pay_date));
		form.findViewById(R.id.confirm).performClick();
		waitFor(form::isFinishing);
		assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
		JSONObject appointment = appointments().getJSONObject(0);
		assertEquals("周雨桐", appointment.getString("customerName"));
		assertEquals(250000, appointment.getDouble("appointAmount"), 0);
		// payTime must be local midnight of today in epoch seconds, so the form sends the chosen
		// day without a time of day.
		assertEquals(today.atStartOfDay(ZoneId.systemDefault()).toEpochSecond(), appointment.getLong("payTime"));
	}

	@Test
	public void appointRefusals() throws Exception {
		ProductAppointActivity form = appointForm(1);
		type(form, R.id.et_appoint_amount, "100000");
		form.findViewById(R.id.confirm).performClick();
		// The field checks run before any request, so each toast is read right after its click:
		// the name is checked first, then the pay date.
		assertEquals("请输入客户姓名", ShadowToast.getTextOfLatestToast());
		type(form, R.id.et_customer_name, "郑浩");
		form.findViewById(R.id.confirm).performClick();
		assertEquals("请选择打款日期", ShadowToast.getTextOfLatestToast());
		settle();
		// After the refusals, nothing was created on the server.
		assertEquals(0, appointments().length());
		// a product that stopped appointing (4): the server's reason shows, the form stays open
		ProductAppointActivity stopped = appointForm(4);
		type(stopped, R.id.et_customer_name, "郑浩");
		type(stopped, R.id.et_appoint_amount, "100000");
		stopped.findViewById(R.id.et_pay_date).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		stopped.findViewById(R.id.confirm).performClick();
		waitFor(() -> "该产品已停止预约".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(stopped.isFinishing());
	}

	@Test
	public void choosesAppointmentAndAppliesForContract() throws Exception {
		appoint(1, "林晓");
		appoint(2, "何静"); // another product: not listed
		// ACTION_APPOINT_CONTRACT on product 1 lists only that product's appointment, and its row
		// button reads as apply for contract.
		ChooseAppointActivity choose = choose(ChooseAppointActivity.ACTION_APPOINT_CONTRACT, 1);
		ListView list = list(choose);
		assertEquals(1, list.getCount());
		// getView with a null convertView inflates a fresh row bound to position 0 without the
		// list having laid out children.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("林晓", text(row, R.id.tv_name));
		assertEquals("申请合同", text(row, R.id.order));
		row.findViewById(R.id.order).performClick();
		// The contract form is built from the intent the row click started.
		ProductContractActivity contract = Robolectric.buildActivity(ProductContractActivity.class,
				shadowOf(choose).getNextStartedActivity()).setup().get();
		type(contract, R.id.et_contract_address, "上海市浦东新区世纪大道100号");
		type(contract, R.id.et_contract_count, "2");
		contract.findViewById(R.id.confirm).performClick();
		waitFor(contract::isFinishing);
		assertEquals("合同申请已提交", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void chooseForReportOpensFormOrReportDetail() throws Exception {
		// Two appointments on product 3; only the second is then reported through report_product.
		int open = appoint(3, "孙悦");
		int reported = appoint(3, "钱坤");
		call("report_product", new JSONObject().put("token", token).put("appointId", reported).put("customerName", "钱坤")
				.put("payAmount", 800000).put("reportTime", 1709568000).put("payReceiptUri", server.getUrl() + "images/a.png"));
		ChooseAppointActivity choose = choose(ChooseAppointActivity.ACTION_REPORT, 3);
		ListView list = list(choose);
		// Newest first: the reported appointment at 0 offers view report, and the open one at 1
		// offers report.
		View newest = list.getAdapter().getView(0, null, list), older = list.getAdapter().getView(1, null, list);
		assertEquals("钱坤 查看报单", text(newest, R.id.tv_name) + " " + text(newest, R.id.order));
		assertEquals("孙悦 报单", text(older, R.id.tv_name) + " " + text(older, R.id.order));
		older.findViewById(R.id.order).performClick();
		Intent form = shadowOf(choose).getNextStartedActivity();
		assertEquals(ProductReportActivity.class.getName(), form.getComponent().getClassName());
		// The report form gets the open appointment's id and customer name as extras, while the
		// detail screen below gets the reported one's id.
		assertEquals(open, form.getIntExtra("appointId", 0));
		assertEquals("孙悦", form.getStringExtra("customerName"));
		newest.findViewById(R.id.order).performClick();
		Intent detail = shadowOf(choose).getNextStartedActivity();
		assertEquals(ProductReportDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(reported, detail.getIntExtra("appointId", 0));
	}

	@Test
	public void appointListDialogOpensContractOrReport() throws Exception {
		int appointId = appoint(5, "吴迪");
		appoint(1, "何静"); // another product: not listed
		Product product = new Product();
		product.setProductId(5);
		// Indexed by action: 1 opens the contract form, 2 opens the report form, and slot 0 is
		// unused.
		Class<?>[] opens = {null, ProductContractActivity.class, ProductReportActivity.class};
		for (int action = 1; action <= 2; action++) {
			// A new host each round, so getNextStartedActivity sees only this round's start.
			Activity host = Robolectric.buildActivity(Activity.class).setup().get();
			ProductAppointListDialog dialog = new ProductAppointListDialog(product, action);
			dialog.show(host.getFragmentManager(), "appoints");
			// The dialog's view and then its list rows arrive asynchronously, so each is waited
			// for before use.
			waitFor(() -> dialog.getView() != null);
			ListView list = ((ECListViewLayout) dialog.getView().findViewById(R.id.eclayout)).getListView();
			waitFor(() -> list.getCount() > 0);
			assertEquals(1, list.getCount());
			View row = list.getAdapter().getView(0, null, list);
			assertEquals("恒泰短期信托计划", text(row, R.id.ck_product_name));
			list.performItemClick(row, 0, 0);
			Intent next = shadowOf(host).getNextStartedActivity();
			assertEquals(opens[action].getName(), next.getComponent().getClassName());
			assertEquals(appointId, next.getIntExtra("appointId", 0));
			// The dialog must be removed after the click before the next round begins.
			waitFor(() -> !dialog.isAdded());
		}
	}

	@Test
	public void appointListDialogComesBackAfterTheScreenIsRecreated() throws Exception {
		int appointId = appoint(5, "吴迪");
		Product product = new Product();
		product.setProductId(5);
		ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
		new ProductAppointListDialog(product, ProductAppointListDialog.ACTION_REPORT).show(host.get().getFragmentManager(), "appoints");
		settle();
		// recreate destroys and rebuilds the host, and the dialog is then found again by its tag
		// in the new activity's FragmentManager.
		host.recreate(); // e.g. a rotation
		ProductAppointListDialog dialog = (ProductAppointListDialog) host.get().getFragmentManager().findFragmentByTag("appoints");
		ListView list = ((ECListViewLayout) dialog.getView().findViewById(R.id.eclayout)).getListView();
		waitFor(() -> list.getCount() > 0);
		// The restored dialog must still know its product and action, since the click must open
		// the report form with this appointment's id.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent next = shadowOf(host.get()).getNextStartedActivity();
		assertEquals(ProductReportActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(appointId, next.getIntExtra("appointId", 0));
	}

	/**
	 * productName is the same fixed extra for every id, and the form shows it as passed.
	 */
	private ProductAppointActivity appointForm(int productId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductAppointActivity.class)
				.putExtra("productId", productId).putExtra("productName", "鑫诚1号集合资金信托计划");
		return Robolectric.buildActivity(ProductAppointActivity.class, intent).setup().get();
	}

	/** ChooseAppointActivity as the product detail starts it, once its list has loaded. */
	private ChooseAppointActivity choose(int action, int productId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseAppointActivity.class)
				.putExtra("action", action).putExtra("productId", productId);
		ChooseAppointActivity choose = Robolectric.buildActivity(ChooseAppointActivity.class, intent).setup().get();
		// The screen is returned only once its list has rows, so each caller creates a matching
		// appointment first.
		waitFor(() -> list(choose).getCount() > 0);
		return choose;
	}

	/**
	 * Creates an appointment directly on the server and returns data.appointId from the response.
	 */
	private int appoint(int productId, String customer) throws Exception {
		return call("appoint_product", new JSONObject().put("token", token).put("productId", productId)
				.put("customerName", customer).put("appointAmount", 300000).put("payTime", 1709568000))
				.getJSONObject("data").getInt("appointId");
	}

	private JSONArray appointments() throws Exception {
		return call("get_appoint_list", new JSONObject().put("token", token)).getJSONObject("data").getJSONArray("items");
	}

	/**
	 * The ListView inside the screen's ECListViewLayout.
	 */
	private static ListView list(Activity activity) {
		return ((ECListViewLayout) activity.findViewById(R.id.eclayout)).getListView();
	}



}
