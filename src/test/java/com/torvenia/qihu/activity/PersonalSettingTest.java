/*
 * Exercises PersonalSettingActivity. Each text field is edited through its input dialog and then
 * checked on the server; the avatar is picked, uploaded, fetched back and deleted; and a change to
 * the wechat field is checked against the store's share text. edit and pickImage drive the screen
 * the way a user would, pickImage feeding the screen a fake picker result. user reads the profile
 * the server currently holds.
 */
package com.torvenia.qihu.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.torvenia.qihu.R;
import com.torvenia.qihu.ScreenTest;
import com.welrelio.android.widget.AchievePhotoActivity;
import com.welrelio.android.widget.AchievePhotoImageView;
import com.welrelio.android.widget.TabGroup;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

public class PersonalSettingTest extends ScreenTest {

	@Test
	public void editsEachFieldOnTheServer() throws Exception {
		String token = signIn("13800002222", "abc123").getString("token");
		PersonalSettingActivity setting = Robolectric.buildActivity(PersonalSettingActivity.class).setup().get();
		// The initial name must show before editing, so the waits inside edit cannot be met by the
		// first load.
		waitFor(() -> text(setting, R.id.tv_name).equals("测试用户"));
		edit(setting, R.id.rl_name, "胡一刀", R.id.tv_name);
		edit(setting, R.id.rl_nick_name, "小胡", R.id.tv_nick_name);
		edit(setting, R.id.rl_wechat, "hu_wx_88", R.id.tv_wechat);
		edit(setting, R.id.rl_signature, "稳健理财", R.id.tv_signature);
		JSONObject user = user(token);
		// The four fields are joined into one string so a single assertion reports all of them.
		assertEquals("胡一刀/小胡/hu_wx_88/稳健理财", user.getString("name") + "/" + user.getString("nickName") + "/"
				+ user.getString("weixin") + "/" + user.getString("signature"));
	}

	@Test
	public void avatarIsUploadedSavedAndDeleted() throws Exception {
		String token = signIn("13800003333", "abc123").getString("token");
		PersonalSettingActivity setting = Robolectric.buildActivity(PersonalSettingActivity.class).setup().get();
		waitFor(() -> text(setting, R.id.tv_name).length() > 0);
		AchievePhotoImageView avatar = (AchievePhotoImageView) setting.findViewById(R.id.ai_avatar);
		// Clicking the avatar asks for the picker, and the fake result carries these bytes.
		byte[] bytes = pickImage(setting, R.id.ai_avatar);
		waitFor(() -> avatar.getImageUrl() != null);
		String url = user(token).getString("avatarUri");
		assertEquals(url, avatar.getImageUrl());
		// Fetching the saved URL must return exactly the bytes that were picked.
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(bytes, in.readAllBytes());
		}

		avatar.performClick();
		// Clicking the avatar again opens a dialog whose delete option clears it.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
		waitFor(() -> avatar.getImageUrl() == null);
		// After deletion the server holds an empty string and the view falls back to the default
		// avatar background.
		assertEquals("", user(token).getString("avatarUri"));
		assertEquals(R.drawable.ic_default_avatar, shadowOf(avatar.getBackground()).getCreatedFromResId());
	}

	/**
	 * The WeChat id once overwrote the saved nickname, which the shop's share title shows; a product
	 * detail opened from the store once left its own link for the shop's share.
	 */
	@Test
	public void changingWechatKeepsTheShopShareTitle() throws Exception {
		String token = signIn("13800004444", "abc123").getString("token");
		call("modify_user_info", new JSONObject().put("token", token).put("nickName", "胡小店").put("signature", "稳健理财"));
		call("modify_collect_status", new JSONObject().put("token", token).put("objectType", 1).put("objectId", 1).put("flag", 2));
		MainActivity main = open(MainActivity.class, null);
		// Opening MainActivity saves the nickname to prefs, and the shop share title below is
		// expected to match it.
		waitFor(() -> "胡小店".equals(userPrefs().getString("nickName", null)));
		PersonalSettingActivity setting = Robolectric.buildActivity(PersonalSettingActivity.class).setup().get();
		waitFor(() -> text(setting, R.id.tv_nick_name).equals("胡小店"));
		// Editing the wechat field must leave the saved nickname unchanged.
		edit(setting, R.id.rl_wechat, "hu_wx_88", R.id.tv_wechat);

		TabGroup tabs = (TabGroup) main.findViewById(R.id.tab_group);
		tabs.getChildAt(2).performClick();
		View store = tabs.getFragment(2).getView();
		GridView grid = ((PullToRefreshGridView) store.findViewById(R.id.gridView)).getRefreshableView();
		waitFor(() -> grid.getCount() == 1);
		// Sharing a product from the store and then finishing its detail screen sets up the next
		// check: the shop share afterwards must carry the shop text, not the product's.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_store_picture).performClick();
		Activity detail = Robolectric.buildActivity(ProductDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		detail.findViewById(R.id.iv_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ly_wechat).performClick();
		detail.finish();

		// The share intent sits inside a chooser, so the real one is read from EXTRA_INTENT.
		store.findViewById(R.id.iv_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ly_wechat).performClick();
		Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("胡小店的店铺", send.getStringExtra(Intent.EXTRA_TITLE));
		// The text is the signature, a newline, then the shop link for this user id.
		assertEquals("稳健理财\nhttp://www.store-app.example/user/myshop/index?userid=" + userPrefs().getString("userId", ""),
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** Taps the image view and hands the screen the picker's result: a new image file. */
	static byte[] pickImage(Activity activity, int viewId) throws Exception {
		activity.findViewById(viewId).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(AchievePhotoActivity.class.getName(), pick.getComponent().getClassName());
		// A temporary file stands for the picked image.
		File image = File.createTempFile("photo", ".png");
		byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
		Files.write(image.toPath(), bytes);
		// The result gives the picked file's uri and the id of the view that was tapped.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("uri", Uri.fromFile(image)).putExtra("viewId", viewId));
		return bytes;
	}

	/**
	 * Opens the row's input dialog, enters and confirms the value, then waits until the shown view
	 * displays it; it reads the latest dialog as the one this click opened.
	 */
	private static void edit(Activity activity, int row, String value, int shown) {
		activity.findViewById(row).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_input)).setText(value);
		dialog.findViewById(R.id.tv_sure).performClick();
		waitFor(() -> text(activity, shown).equals(value));
	}

	private JSONObject user(String token) throws Exception {
		return call("get_user_info", new JSONObject().put("token", token)).getJSONObject("data").getJSONObject("user");
	}
}
