/*
 * Walks certification from the personal center, which shows one status before anything is
 * submitted. The form refuses a name without a card photo, and a picked image is uploaded with its
 * server URL kept on the photo view. After a successful submit the center shows another status,
 * and its certification row no longer opens the form. The center is paused and stopped while the
 * form is in front and restarted afterwards, before its status text is waited for. certified reads
 * hasCertificated, which goes from 0 to 3.
 */
package com.torvenia.qihu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.torvenia.qihu.R;
import com.torvenia.qihu.ScreenTest;
import com.welrelio.android.widget.AchievePhotoImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class CertificationTest extends ScreenTest {

	@Test
	public void submitsWithACardPhotoThenWaits() throws Exception {
		String token = signIn("13800008888", "abc123").getString("token");
		ActivityController<PersonalCenterActivity> controller = Robolectric.buildActivity(PersonalCenterActivity.class).setup();
		PersonalCenterActivity center = controller.get();
		waitFor(() -> text(center, R.id.tv_is_certification).equals("未认证"));
		center.findViewById(R.id.ly_certification).performClick();
		CertificationActivity form = Robolectric.buildActivity(CertificationActivity.class,
				shadowOf(center).getNextStartedActivity()).setup().get();
		controller.pause().stop();

		View sure = form.findViewById(R.id.btn_sure);
		assertFalse(sure.isEnabled());
		((EditText) form.findViewById(R.id.et_name)).setText("胡一刀");
		assertTrue(sure.isEnabled());
		sure.performClick();
		// The refusal happens on the device, so settle is enough to confirm that nothing reached
		// the server.
		assertEquals("请上传名片照片", ShadowToast.getTextOfLatestToast());
		settle();
		assertEquals(0, certified(token));

		AchievePhotoImageView card = (AchievePhotoImageView) form.findViewById(R.id.iv_add_card);
		// Uses the image picking from PersonalSettingTest, and the upload is waited for through
		// getImageUrl.
		PersonalSettingTest.pickImage(form, R.id.iv_add_card);
		waitFor(() -> card.getImageUrl() != null);
		assertTrue(card.getImageUrl().startsWith(server.getUrl() + "files/"));
		sure.performClick();
		waitFor(form::isFinishing);
		assertEquals("提交认证成功", ShadowToast.getTextOfLatestToast());
		assertEquals(3, certified(token));

		controller.restart().resume();
		waitFor(() -> text(center, R.id.tv_is_certification).equals("待认证"));
		center.findViewById(R.id.ly_certification).performClick();
		// Once the status is pending, tapping the row starts no activity.
		assertNull(shadowOf(center).getNextStartedActivity());
	}

	private int certified(String token) throws Exception {
		return call("get_user_info", new JSONObject().put("token", token)).getJSONObject("data").getJSONObject("user").getInt("hasCertificated");
	}
}
