/*
 * Checks the settings screen (version check and sign-out) and the main screen's four tabs and
 * back-press exit. Each test signs in with its own account first. Settings is built directly with
 * Robolectric, while the main screen goes through open.
 */
package com.torvenia.qihu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.torvenia.qihu.R;
import com.torvenia.qihu.ScreenTest;
import com.welrelio.android.widget.TabGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SettingAndMainTest extends ScreenTest {

	@Test
	public void settingChecksVersion() throws Exception {
		signIn("13300000001", "kiwi77");
		Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.tv_new_check).performClick();
		// The version check answers asynchronously, so the toast is polled.
		waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void settingExitClearsLoginAndShowsLogin() throws Exception {
		signIn("13300000002", "kiwi77");
		Activity main = open(MainActivity.class, null);
		Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.btn_exit).performClick();
		for (String key : new String[] {"token", "userId", "phone", "password"}) {
			// The keys are kept but emptied; with null as the default, a removed key would return
			// null and fail this check.
			assertEquals("", userPrefs().getString(key, null));
		}
		// Signing out also finishes the main screen, not only settings.
		assertTrue(main.isFinishing() && setting.isFinishing());
		Intent next = shadowOf(setting).getNextStartedActivity();
		Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertTrue(visibleTexts(login).contains("登录"));
	}

	@Test
	public void mainShowsFourTabs() throws Exception {
		signIn("13300000003", "kiwi77");
		MainActivity main = open(MainActivity.class, null);
		TabGroup tabs = (TabGroup) main.findViewById(R.id.tab_group);
		String[] titles = {"首页", "产品", "店铺", "消息"};
		Class<?>[] fragments = {HomeFragment.class, ProductFragment.class, StoreFragment.class, NoticeFragment.class};
		// Starting at tab 1 and ending at 0 makes every click a real switch, including the return
		// to the first tab.
		for (int i : new int[] {1, 2, 3, 0}) {
			tabs.getChildAt(i).performClick();
			settle();
			assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
			for (int j = 0; j < 4; j++) {
				// After each switch, exactly one tab is selected and only its fragment is visible.
				assertEquals(i == j, tabs.getChildAt(j).isSelected());
				assertEquals(i == j, tabs.getFragment(j).isVisible());
			}
			assertEquals(fragments[i], tabs.getFragment(i).getClass());
		}
	}

	@Test
	public void mainExitsOnSecondBackWithinTwoSeconds() throws Exception {
		signIn("13300000004", "kiwi77");
		MainActivity main = open(MainActivity.class, null);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press is consumed and only warns.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// A second press at once falls inside the two-second window and finishes the screen.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}

	@Test
	public void mainBackAfterTwoSecondsOnlyWarnsAgain() throws Exception {
		signIn("13300000005", "kiwi77");
		MainActivity main = open(MainActivity.class, null);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// 2100 ms is past the two-second window, so the next press counts as a first press again.
		Thread.sleep(2100);
		// Clears the first warning so the assertion below can only see a new toast.
		ShadowToast.reset();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
	}
}
