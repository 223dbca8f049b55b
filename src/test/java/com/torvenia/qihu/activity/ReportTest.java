/*
 * Walks a payment report for one appointment through the report screens and checks what the server
 * saved, read back through get_report_info. appoint runs before each test and creates the
 * appointment for product 1, leaving token and appointId for reportInfo and the direct server
 * calls. openFromChoose reaches a screen the way the app does, from the appointment list. addImage
 * makes the full picker round trip: placeholder tap, AchievePhotoActivity, album pick, then
 * upload. It returns the uploaded URL for later comparison.
 */
package com.torvenia.qihu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrivia.easycomponent.listview.ECListViewLayout;
import com.torvenia.qihu.R;
import com.torvenia.qihu.ScreenTest;
import com.torvenia.qihu.widget.MultiImageView;
import com.welrelio.android.widget.AchievePhotoActivity;
import com.welrelio.android.widget.AchievePhotoImageView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;

/** Reporting a payment with its images (through the photo picker), and changing a report. */
public class ReportTest extends ScreenTest {

	/**
	 * Session token from the sign-in in appoint, sent with every direct server call.
	 */
	private String token;
	/**
	 * Id of the appointment that appoint creates; reportInfo and report_product look the report up
	 * by it.
	 */
	private int appointId;

	@Before
	public void appoint() throws Exception {
		token = signIn("13800138009", "secret9").getString("token");
		// The appointment is made through the server directly, so each test starts with one
		// appointment and no report.
		appointId = call("appoint_product", new JSONObject().put("token", token).put("productId", 1).put("customerName", "陈思远")
				.put("appointAmount", 300000).put("payTime", 1709568000)).getJSONObject("data").getInt("appointId");
	}

	@Test
	public void reportsPaymentWithImages() throws Exception {
		ProductReportActivity form = openFromChoose(ProductReportActivity.class);
		assertEquals("陈思远", text(form, R.id.et_customer_name));
		MultiImageView contracts = images(form, R.id.iv_contract); // its placeholder: a quarter of the row, less the margins
		// The placeholder's width is derived from the row's. For a row 460 wide, (460 - 60) / 4 =
		// 100. Layout finishes asynchronously, so the check is polled.
		waitFor(() -> contracts.getChildAt(0).getWidth() == (contracts.getWidth() - 5 * 12) / 4);
		type(form, R.id.et_pay_amount, "300000");
		pickToday(form);
		// Slips are added one after the other, and the saved comma-separated list keeps that
		// order.
		String slip1 = addImage(form, R.id.iv_pay_slip), slip2 = addImage(form, R.id.iv_pay_slip);
		String contract = addImage(form, R.id.iv_contract);
		// Child 0 is now the contract image, not the placeholder; tapping it opens a dialog with a
		// delete action.
		images(form, R.id.iv_contract).getChildAt(0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
		waitFor(() -> images(form, R.id.iv_contract).isEmpty());
		assertEquals(1, images(form, R.id.iv_contract).getChildCount()); // only the placeholder is left
		// Deleting the image also removes the upload from the server, so fetching its URL gives
		// 404.
		assertEquals(404, ((HttpURLConnection) new URL(contract).openConnection()).getResponseCode());
		form.findViewById(R.id.confirm).performClick();
		waitFor(form::isFinishing);
		assertEquals("报单成功", ShadowToast.getTextOfLatestToast());
		JSONObject report = reportInfo();
		assertEquals(slip1 + "," + slip2, report.getString("payReceiptUri"));
		// With its only image deleted, the contract field is saved as an empty string.
		assertEquals("", report.getString("contractUri"));
		assertEquals(300000, report.getDouble("reportAmount"), 0);
		// pickToday confirms the date dialog unchanged, so the report time is the start of today
		// in the device's zone, in epoch seconds.
		assertEquals(LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond(), report.getLong("reportTime"));
	}

	@Test
	public void reportRefusals() throws Exception {
		ProductReportActivity form = openFromChoose(ProductReportActivity.class);
		type(form, R.id.et_pay_amount, "120000");
		pickToday(form);
		form.findViewById(R.id.confirm).performClick();
		assertEquals("请上传打款凭条", ShadowToast.getTextOfLatestToast());
		// a picked file that can't be read: the upload fails and the list stays empty
		images(form, R.id.iv_pay_slip).getChildAt(0).performClick();
		Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
		// The viewId is copied from the request, as AchievePhotoActivity echoes it, so the form
		// routes the result to the slip list.
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("viewId", pick.getIntExtra("viewId", 0))
				.putExtra("uri", Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png"))));
		waitFor(() -> "图片上传失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(images(form, R.id.iv_pay_slip).isEmpty());
		addImage(form, R.id.iv_pay_slip);
		type(form, R.id.et_customer_name, "");
		form.findViewById(R.id.confirm).performClick();
		assertEquals("客户名称不能为空", ShadowToast.getTextOfLatestToast());
		// Lets pending work run out, so a late finish would still show in the next assertion.
		settle();
		assertFalse(form.isFinishing());
		// Confirms that no refused attempt reached the server as a report.
		assertEquals(0, call("get_report_list", new JSONObject().put("token", token)).getJSONObject("data").getJSONArray("items").length());
	}

	@Test
	public void changesReport() throws Exception {
		// The report is made through the server, so the detail screen has saved data to load: two
		// slips, an amount and a date.
		String slipA = server.getUrl() + "images/slip-a.png", slipB = server.getUrl() + "images/slip-b.png";
		long march5 = LocalDate.of(2024, 3, 5).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
		call("report_product", new JSONObject().put("token", token).put("appointId", appointId).put("customerName", "陈思远")
				.put("payAmount", 450000).put("reportTime", march5).put("payReceiptUri", slipA + "," + slipB));
		ProductReportDetailActivity detail = openFromChoose(ProductReportDetailActivity.class);
		waitFor(() -> images(detail, R.id.iv_pay_slip).getUrlList().size() == 2);
		assertEquals("450000", text(detail, R.id.et_pay_amount));
		// The date shows a four-digit year and a two-digit month and day, marked by 年, 月 and 日.
		assertEquals("2024年03月05日", text(detail, R.id.tv_pay_date));
		// The amount and date of an existing report are locked; only the name and the images may
		// change.
		assertFalse(detail.findViewById(R.id.et_pay_amount).isEnabled());
		assertFalse(detail.findViewById(R.id.tv_pay_date).isEnabled());
		assertTrue(images(detail, R.id.iv_id_card).isEmpty());
		type(detail, R.id.et_customer_name, "陈思远（代）");
		String idCard = addImage(detail, R.id.iv_id_card);
		detail.findViewById(R.id.confirm).performClick();
		waitFor(detail::isFinishing);
		JSONObject report = reportInfo();
		assertEquals("陈思远（代）", report.getString("customerName"));
		assertEquals(idCard, report.getString("idCardUri"));
		// Fields left alone on the detail screen keep their saved values after the change.
		assertEquals(slipA + "," + slipB, report.getString("payReceiptUri"));
		assertEquals(march5, report.getLong("reportTime"));
	}

	/** The screen ChooseAppointActivity (for a report, as the product detail starts it) opens for the appointment. */
	private <T extends Activity> T openFromChoose(Class<T> screen) {
		// ACTION_REPORT with productId 1 makes the list show the appointment created in appoint.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseAppointActivity.class)
				.putExtra("action", ChooseAppointActivity.ACTION_REPORT).putExtra("productId", 1);
		ChooseAppointActivity choose = Robolectric.buildActivity(ChooseAppointActivity.class, intent).setup().get();
		ListView list = ((ECListViewLayout) choose.findViewById(R.id.eclayout)).getListView();
		waitFor(() -> list.getCount() > 0);
		// Tapping the first row's order button starts the next screen. That intent is taken from
		// the shadow and built as the class the caller names, and its component is not checked.
		list.getAdapter().getView(0, null, list).findViewById(R.id.order).performClick();
		return Robolectric.buildActivity(screen, shadowOf(choose).getNextStartedActivity()).setup().get();
	}

	/** Taps the list's placeholder, picks a new image from the album in AchievePhotoActivity and waits for its upload. */
	private String addImage(Activity form, int listId) throws Exception {
		MultiImageView list = images(form, listId);
		// Images come before the placeholder, so with n images the placeholder is child n, the one
		// tapped.
		int before = list.getUrlList().size();
		list.getChildAt(before).performClick();
		Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
		AchievePhotoActivity photo = Robolectric.buildActivity(AchievePhotoActivity.class, pick).setup().get();
		// The picker first shows a dialog to choose the source; the album choice starts an
		// ACTION_PICK request.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_album).performClick();
		Intent album = shadowOf(photo).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, album.getAction());
		File image = File.createTempFile("slip", ".png");
		image.deleteOnExit();
		// A small non-empty file gives the upload bytes to read; it sits in the temp directory and
		// is removed when the JVM exits.
		Files.write(image.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
		shadowOf(photo).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		Intent result = shadowOf(photo).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(photo).getResultCode());
		// AchievePhotoActivity returns the file's URI and echoes the viewId from the request, so
		// the form can tell which list asked.
		assertEquals(Uri.fromFile(image), result.getParcelableExtra("uri"));
		assertEquals(pick.getIntExtra("viewId", 0), result.getIntExtra("viewId", -1));
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, result);
		// The form uploads the file and appends its URL on success; the wait ends once the list
		// has grown.
		waitFor(() -> list.getUrlList().size() > before);
		String url = list.getUrlList().get(before);
		// The new image's view now sits where the placeholder was and shows the uploaded URL.
		assertEquals(url, ((AchievePhotoImageView) list.getChildAt(before)).getImageUrl());
		return url;
	}

	private JSONObject reportInfo() throws Exception {
		return call("get_report_info", new JSONObject().put("token", token).put("appointId", appointId)).getJSONObject("data");
	}

	private static void pickToday(Activity form) {
		// Tapping the date opens a dialog, and ok confirms its preset date without moving the
		// wheels.
		form.findViewById(R.id.tv_pay_date).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
	}

	private static MultiImageView images(Activity activity, int id) {
		return (MultiImageView) activity.findViewById(id);
	}


}
