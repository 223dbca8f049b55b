/*
 * Checks the address screen's add-then-modify cycle against the server. save runs one round: it
 * opens the form from AdressActivity's header, pauses and stops the list screen while the form is
 * in front, and checks that save is enabled only while the field has text. It then saves, restarts
 * the list screen and waits for the new address to show. The test runs two rounds and then asks
 * get_address_list for the addresses. The list must hold one entry with the second address, so the
 * second round edited the entry rather than added one.
 */
package com.torvenia.qihu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.torvenia.qihu.R;
import com.torvenia.qihu.ScreenTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AddressTest extends ScreenTest {

	@Test
	public void addsThenChangesTheAddress() throws Exception {
		String token = signIn("13800007777", "abc123").getString("token");
		ActivityController<AdressActivity> controller = Robolectric.buildActivity(AdressActivity.class).setup();
		settle();
		assertEquals("添加", text(controller.get(), R.id.tv_right));
		save(controller, "上海市浦东新区世纪大道100号");
		assertEquals("修改", text(controller.get(), R.id.tv_right));
		save(controller, "上海市徐汇区漕溪北路88号");
		JSONArray addresses = call("get_address_list", new JSONObject().put("token", token)).getJSONArray("data");
		assertEquals(1, addresses.length());
		assertEquals("上海市徐汇区漕溪北路88号", addresses.getJSONObject(0).getString("detailAddress"));
	}

	/** Opens the form from the header, checks that save follows the field, saves and comes back. */
	private static void save(ActivityController<AdressActivity> controller, String address) {
		Activity adress = controller.get();
		adress.findViewById(R.id.tv_right).performClick();
		Activity form = Robolectric.buildActivity(AdressChangeActivity.class, shadowOf(adress).getNextStartedActivity()).setup().get();
		controller.pause().stop();
		EditText field = (EditText) form.findViewById(R.id.et_adress);
		View save = form.findViewById(R.id.tv_right);
		assertFalse(save.isEnabled());
		field.setText(address);
		assertTrue(save.isEnabled());
		field.setText("");
		assertFalse(save.isEnabled());
		field.setText(address);
		save.performClick();
		waitFor(form::isFinishing);
		// The address text is checked only after the list screen has been restarted and resumed,
		// the lifecycle it goes through when the form closes.
		controller.restart().resume();
		waitFor(() -> text(adress, R.id.tv_adress).equals(address));
	}
}
