/*
 * Checks the bank account screens against the server: adding a card from BankActivity's header,
 * form checks, making a card the default by tapping it, and deleting a card with a row button.
 * fill types the same five fields every time, with only the branch varying. banks reads
 * get_bank_list back, so each step in the UI is matched against server state.
 */
package com.torvenia.qihu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torvenia.qihu.R;
import com.torvenia.qihu.ScreenTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class BankTest extends ScreenTest {

	@Test
	public void addedCardIsListed() throws Exception {
		signIn("13800005555", "abc123");
		BankActivity bank = Robolectric.buildActivity(BankActivity.class).setup().get();
		bank.findViewById(R.id.tv_right).performClick();
		Intent add = shadowOf(bank).getNextStartedActivity();
		AddBankActivity form = Robolectric.buildActivity(AddBankActivity.class, add).setup().get();
		fill(form, "浦东支行");
		form.findViewById(R.id.tv_right).performClick();
		waitFor(form::isFinishing);
		// Delivers a cancelled result with no data for the add intent to the list screen, and the
		// new card is still expected to appear.
		shadowOf(bank).receiveResult(add, Activity.RESULT_CANCELED, null);
		ListView list = (ListView) bank.findViewById(android.R.id.list);
		waitFor(() -> list.getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("工商银行", text(row, R.id.tv_bank_name));
		assertEquals("浦东支行", text(row, R.id.tv_bank_branch));
		assertEquals("胡一刀", text(row, R.id.tv_bank_user_name));
		assertEquals("6222020200112233445", text(row, R.id.tv_bank_no));
		// The only card shows the default marker.
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_bank_default).getVisibility());
	}

	@Test
	public void formChecksFieldsTapMakesDefaultSwipeDeletes() throws Exception {
		String token = signIn("13800006666", "abc123").getString("token");
		// A second card, marked default, is added straight on the server, so the list later holds
		// two cards.
		call("add_bank_info", new JSONObject().put("token", token).put("bankName", "建设银行").put("branchName", "徐汇支行")
				.put("bankNo", "6217000011112222").put("userName", "胡一刀").put("isDefault", "true"));
		AddBankActivity form = Robolectric.buildActivity(AddBankActivity.class).setup().get();
		fill(form, "");
		form.findViewById(R.id.tv_right).performClick();
		// An empty branch is refused with a toast and no request is sent, so the server still
		// holds one card.
		assertEquals("请输入开户支行", ShadowToast.getTextOfLatestToast());
		settle();
		assertFalse(form.isFinishing());
		assertEquals(1, banks(token).length());
		((EditText) form.findViewById(R.id.et_bank_name)).setText("浦东支行");
		// The default toggle is clicked once before saving, and afterwards the new card, listed
		// first, shows no default marker.
		form.findViewById(R.id.tg_is_default).performClick();
		form.findViewById(R.id.tv_right).performClick();
		waitFor(form::isFinishing);

		BankActivity bank = Robolectric.buildActivity(BankActivity.class).setup().get();
		ListView list = (ListView) bank.findViewById(android.R.id.list);
		waitFor(() -> list.getCount() == 2);
		// populateItems lays out real child rows so getChildAt and performItemClick work on them.
		shadowOf(list).populateItems();
		assertEquals("工商银行", text(list.getChildAt(0), R.id.tv_bank_name));
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.tv_bank_default).getVisibility());
		AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(list).performItemClick(1);
		// Tapping row 1, the card already marked default, opens no new dialog, so the latest alert
		// dialog is still the one captured before the tap.
		assertSame(loading, ShadowAlertDialog.getLatestAlertDialog());
		shadowOf(list).performItemClick(0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定设置成默认银行账户？", shadowOf(ask).getMessage());
		// Confirming moves the default to card 0 on the server and clears it from card 1.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getAdapter().getView(0, null, list).findViewById(R.id.tv_bank_default).getVisibility() == View.VISIBLE);
		assertEquals("true/false", banks(token).getJSONObject(0).get("isDefault") + "/" + banks(token).getJSONObject(1).get("isDefault"));

		shadowOf(list).populateItems();
		((ViewGroup) ((ViewGroup) list.getChildAt(1)).getChildAt(1)).getChildAt(0).performClick();
		waitFor(() -> list.getCount() == 1);
		assertEquals("工商银行", text(list.getAdapter().getView(0, null, list), R.id.tv_bank_name));
		assertEquals("工商银行", banks(token).getJSONObject(0).getString("bankName"));
		assertEquals(1, banks(token).length());
	}

	private static void fill(Activity form, String branch) {
		int[] ids = {R.id.et_account_name, R.id.et_bank_number, R.id.et_bank, R.id.et_bank_name, R.id.et_bank_adress};
		String[] values = {"胡一刀", "6222020200112233445", "工商银行", branch, "上海"};
		for (int i = 0; i < ids.length; i++) {
			((EditText) form.findViewById(ids[i])).setText(values[i]);
		}
	}


	private JSONArray banks(String token) throws Exception {
		return call("get_bank_list", new JSONObject().put("token", token)).getJSONArray("data");
	}
}
