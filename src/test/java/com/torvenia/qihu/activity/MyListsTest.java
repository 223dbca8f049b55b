/*
 * Checks the appointment and report lists that the personal centre opens. First a second user
 * creates an appointment and a report, which the signed-in user's lists must leave out; then the
 * signed-in user makes one open appointment and one reported appointment. fromPersonalCenter
 * follows the real navigation: it clicks an entry, builds the started screen from its intent and
 * waits for rows. texts reads a row's fields in a fixed order, and assertOpens checks the next
 * started screen and its appointId extra.
 */
package com.torvenia.qihu.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrivia.easycomponent.listview.ECListViewLayout;
import com.torvenia.qihu.R;
import com.torvenia.qihu.ScreenTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** My appointments and my reports, opened from the personal centre. */
public class MyListsTest extends ScreenTest {

	/**
	 * Epoch seconds at the start of that day in the system time zone, so the date formatted from
	 * it is the same in any zone.
	 */
	private static final long MARCH_5 = LocalDate.of(2024, 3, 5).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();

	@Test
	public void listsOwnAppointmentsAndReports() throws Exception {
		String other = signIn("13900000009", "other9").getString("token");
		// Another user's appointment and report, which must not appear in this user's lists.
		report(other, appoint(other, 1, "外人"), "外人");
		String token = signIn("13800138010", "mine10").getString("token");
		int open = appoint(token, 1, "冯佳");
		int reported = appoint(token, 3, "蒋涛");
		report(token, reported, "蒋涛");
		// Appointment rows are expected to show today's date even though payTime is the fixed day;
		// the report row instead shows reportTime.
		String today = LocalDate.now().toString();

		Activity appoints = fromPersonalCenter(R.id.ly_order, MyAppointActivity.class);
		ListView list = list(appoints);
		assertEquals(2, list.getCount());
		// Rows are newest first: position 0 is the later, already reported appointment, so its
		// status text differs and its tap opens the report detail.
		View newest = list.getAdapter().getView(0, null, list), older = list.getAdapter().getView(1, null, list);
		assertEquals(Arrays.asList("远景成长私募基金", "蒋涛", "600000", today, "查看报单"), texts(newest));
		assertEquals(Arrays.asList("鑫诚1号集合资金信托计划", "冯佳", "600000", today, "报单"), texts(older));
		older.findViewById(R.id.order).performClick();
		// An unreported appointment's button opens the report form for that appointment id.
		assertOpens(appoints, ProductReportActivity.class, open);
		newest.findViewById(R.id.order).performClick();
		assertOpens(appoints, ProductReportDetailActivity.class, reported);

		Activity reports = fromPersonalCenter(R.id.ly_form, MyReportActivity.class);
		list = list(reports);
		assertEquals(1, list.getCount());
		View row = list.getAdapter().getView(0, null, list);
		// Report rows have no R.id.order view, so texts yields four values; the amount is
		// payAmount and the date comes from reportTime.
		assertEquals(Arrays.asList("远景成长私募基金", "蒋涛", "580000", "2024-03-05"), texts(row));
		list.performItemClick(row, 0, 0);
		assertOpens(reports, ProductReportDetailActivity.class, reported);
	}

	/** The list screen the personal centre opens for a tap on the view, once its list has loaded. */
	private <T extends Activity> T fromPersonalCenter(int viewId, Class<T> screen) {
		// A fresh personal centre is built on each call, and only its first started intent is
		// read.
		Activity centre = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		centre.findViewById(viewId).performClick();
		Intent intent = shadowOf(centre).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// The screen is built from the started intent so its extras reach it as they would in the
		// app.
		T opened = Robolectric.buildActivity(screen, intent).setup().get();
		waitFor(() -> list(opened).getCount() > 0);
		return opened;
	}

	private static void assertOpens(Activity from, Class<?> screen, int appointId) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// The default is 0, so a missing extra fails unless the expected id is itself 0.
		assertEquals(appointId, next.getIntExtra("appointId", 0));
	}

	private int appoint(String token, int productId, String customer) throws Exception {
		// The server's reply nests the new id under data.appointId.
		return call("appoint_product", new JSONObject().put("token", token).put("productId", productId)
				.put("customerName", customer).put("appointAmount", 600000).put("payTime", MARCH_5))
				.getJSONObject("data").getInt("appointId");
	}

	private void report(String token, int appointId, String customer) throws Exception {
		call("report_product", new JSONObject().put("token", token).put("appointId", appointId).put("customerName", customer)
				.put("payAmount", 580000).put("reportTime", MARCH_5).put("payReceiptUri", server.getUrl() + "images/slip.png"));
	}

	private static ListView list(Activity activity) {
		return ((ECListViewLayout) activity.findViewById(R.id.eclayout)).getListView();
	}

	/** Product, customer, amount, date and (for appointments) status, as the row shows them. */
	private static List<String> texts(View row) {
		List<String> texts = new ArrayList<>();
		// Fields are read in a fixed order, and ids missing from the row's layout are skipped,
		// which is why report rows give one entry fewer.
		for (int id : new int[] {R.id.order_title, R.id.tv_name, R.id.order_money_num, R.id.tv_time, R.id.order}) {
			if (row.findViewById(id) != null) {
				texts.add(((TextView) row.findViewById(id)).getText().toString());
			}
		}
		return texts;
	}
}
