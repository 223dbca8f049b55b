/*
 * Drives the account screens through Robolectric and checks both what the UI shows and what the
 * server now holds. Each test either creates a user with signIn or builds the login screen fresh,
 * fills fields with type and clicks. It then checks the started activity, the latest toast, the
 * saved user prefs and, through call, the server's answers. open chains screens as the app does:
 * it clicks a view, asserts which activity was started and builds that activity from its intent,
 * so fillRegister and fillFind both start from LoginActivity. Verification codes are read back
 * with server.verifyCode, passing 1 for register and 2 for find password.
 */
package com.torvenia.qihu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torvenia.qihu.R;
import com.torvenia.qihu.ScreenTest;
import com.welrelio.android.util.StringUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** Register, login, find password and change password. */
public class AccountTest extends ScreenTest {

	/** Clicks the view and builds the screen it opens, as the app starts it. */
	private static <T extends Activity> T open(Activity from, int viewId, Class<T> cls) {
		from.findViewById(viewId).performClick();
		// getNextStartedActivity takes the intent off the queue, so a later open on the same
		// screen sees only its own click; the assert fails at once if a different screen was
		// started.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}


	/**
	 * A LoginActivity with no intent extras, taken through setup so it is created, started and
	 * resumed.
	 */
	private static Activity login() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/**
	 * Logs in straight through the server with the password hashed by StringUtil.md5 and keeps
	 * only the response code, which the password tests compare before and after a change.
	 */
	private int loginCode(String mobile, String password) throws Exception {
		return call("login", new JSONObject().put("mobile", mobile).put("password", StringUtil.md5(password))).getInt("code");
	}

	/** Fills the register form; the code is the one the stand-in issued after "send code". */
	private RegisterActivity fillRegister(String mobile, String invitation) {
		RegisterActivity register = open(login(), R.id.tv_register, RegisterActivity.class);
		type(register, R.id.et_phone, mobile);
		register.findViewById(R.id.tv_send_sms).performClick();
		// Sending the code is asynchronous, so the form is filled only after the server has issued
		// a code for this mobile.
		waitFor(() -> server.verifyCode(mobile, 1) != null);
		TextView send = (TextView) register.findViewById(R.id.tv_send_sms);
		// While the countdown runs, the send button's text ends with the seconds suffix and the
		// button is disabled.
		assertTrue(send.getText().toString().endsWith("（秒）") && !send.isEnabled());
		type(register, R.id.et_code, server.verifyCode(mobile, 1));
		type(register, R.id.et_password, "apple99");
		type(register, R.id.et_realname, "李四");
		// The invitation may be empty, as in registerRules.
		type(register, R.id.et_visit_code, invitation);
		return register;
	}

	@Test
	public void registerOpensMain() throws Exception {
		// The inviter's spreadCode, read back from get_user_info, is typed as the invitation code.
		JSONObject inviter = signIn("13900000001", "pear123");
		String spread = call("get_user_info", new JSONObject().put("token", inviter.getString("token")))
				.getJSONObject("data").getJSONObject("user").getString("spreadCode");
		RegisterActivity register = fillRegister("13900000002", spread);
		// With every field filled, the sure button is still disabled until the agreement box is
		// checked.
		assertFalse(register.findViewById(R.id.btn_sure).isEnabled());
		((CheckBox) register.findViewById(R.id.cb_is_agreement)).setChecked(true);
		assertTrue(register.findViewById(R.id.btn_sure).isEnabled());
		register.findViewById(R.id.btn_sure).performClick();
		// peek leaves the intent queued, so the get below still finds it.
		waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		// Registration must save the phone, token and userId. The saved token is checked through
		// get_user_info, so the saved userId belongs to the new account and not to the inviter.
		assertEquals("13900000002", userPrefs().getString("phone", ""));
		JSONObject me = call("get_user_info", new JSONObject().put("token", userPrefs().getString("token", "")))
				.getJSONObject("data").getJSONObject("user");
		assertEquals(me.getString("userId"), userPrefs().getString("userId", ""));
		assertFalse(me.getString("userId").equals(inviter.getString("userId")));
		// The password typed into the form must now log in.
		assertEquals(9000, loginCode("13900000002", "apple99"));
	}

	@Test
	public void registerRules() throws Exception {
		RegisterActivity register = fillRegister("13900000003", "");
		// Overwrites the issued code with one that surely differs: 654321 if the server issued
		// 123456, otherwise 123456.
		type(register, R.id.et_code, "123456".equals(server.verifyCode("13900000003", 1)) ? "654321" : "123456");
		((CheckBox) register.findViewById(R.id.cb_is_agreement)).setChecked(true);
		register.findViewById(R.id.btn_sure).performClick();
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A refused code starts no screen and saves no token.
		assertNull(shadowOf(register).getNextStartedActivity());
		assertEquals("", userPrefs().getString("token", ""));
		// Sixty seconds of looper time runs the send countdown out, so the button must read the
		// resend text and be enabled again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("重新发送", ((TextView) register.findViewById(R.id.tv_send_sms)).getText().toString());
		assertTrue(register.findViewById(R.id.tv_send_sms).isEnabled());
		UserAgreeActivity agree = open(register, R.id.tv_user_agreement, UserAgreeActivity.class);
		assertTrue(visibleTexts(agree).contains("用户协议"));
		assertTrue(((TextView) agree.findViewById(R.id.tv_user_agree_content)).getText().toString().startsWith("一、总则"));
	}

	@Test
	public void loginOpensMainAndPostsPushId() throws Exception {
		signIn("13700000001", "melon42");
		// Clearing the user prefs removes whatever signIn left there, so the token read below can
		// only come from this login.
		userPrefs().edit().clear().commit();
		Activity login = login();
		type(login, R.id.et_phone, "13700000001");
		type(login, R.id.et_password, "melon42");
		login.findViewById(R.id.btn_sure).performClick();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		String token = userPrefs().getString("token", "");
		assertEquals(9000, call("get_user_info", new JSONObject().put("token", token)).getInt("code"));
		String tag = "########LoginActivity########";
		waitFor(() -> {// the request (logged by the base class) and then its reply
			List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
			int n = logs.size();
			// The last two entries under the tag must be the modify_user_info request with this
			// token and a pushUserId, followed by a reply containing code 9000.
			return logs.get(n - 2).msg.contains("modify_user_info?token=" + token + ",paramJson={\"pushUserId\"")
					&& logs.get(n - 1).msg.contains("\"code\":9000");
		});
	}

	@Test
	public void loginRules() throws Exception {
		signIn("13700000002", "melon42");
		userPrefs().edit().clear().commit();
		Activity login = login();
		// The sure button is disabled before anything is typed.
		assertFalse(login.findViewById(R.id.btn_sure).isEnabled());
		type(login, R.id.et_phone, "13700000002");
		// The password has its digits swapped, so the wrong-password toast must show, no screen
		// starts and no token is saved.
		type(login, R.id.et_password, "melon24");
		login.findViewById(R.id.btn_sure).performClick();
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("", userPrefs().getString("token", ""));
		// Both links still work after a failed login; open consumes the register intent before
		// find password is clicked.
		open(login, R.id.tv_register, RegisterActivity.class);
		assertTrue(visibleTexts(open(login, R.id.tv_find_password, FindPasswordActivity.class)).contains("找回密码"));
	}

	@Test
	public void findPasswordChangesIt() throws Exception {
		signIn("13600000001", "old111");
		Activity find = fillFind("13600000001", "new222", "new222");
		find.findViewById(R.id.btn_sure).performClick();
		// The screen finishing is the success signal here.
		waitFor(find::isFinishing);
		assertEquals("找回密码成功", ShadowToast.getTextOfLatestToast());
		// On the server the old password now answers 4001 and the new one 9000.
		assertEquals(4001, loginCode("13600000001", "old111"));
		assertEquals(9000, loginCode("13600000001", "new222"));
	}

	@Test
	public void findPasswordNeedsSameRepeat() throws Exception {
		signIn("13600000002", "old111");
		Activity find = fillFind("13600000002", "new222", "new223");
		find.findViewById(R.id.btn_sure).performClick();
		// The mismatch is refused without a request, so settle is used instead of waiting for a
		// reply.
		settle();
		assertEquals("密码和重复密码要一致", ShadowToast.getTextOfLatestToast());
		assertFalse(find.isFinishing());
		assertEquals(9000, loginCode("13600000002", "old111"));
		// nothing was sent: the code is still unused
		assertEquals(9000, call("find_password", new JSONObject().put("mobile", "13600000002").put("password", "x")
				.put("verifyCode", server.verifyCode("13600000002", 2))).getInt("code"));
	}

	/**
	 * Same flow as fillRegister, but it starts from the find-password link, uses code 2 and fills
	 * a repeat field; it stops before sure is clicked.
	 */
	private Activity fillFind(String mobile, String password, String repeat) {
		Activity find = open(login(), R.id.tv_find_password, FindPasswordActivity.class);
		type(find, R.id.et_phone, mobile);
		find.findViewById(R.id.tv_send_sms).performClick();
		waitFor(() -> server.verifyCode(mobile, 2) != null);
		type(find, R.id.et_code, server.verifyCode(mobile, 2));
		type(find, R.id.et_password, password);
		type(find, R.id.et_repassword, repeat);
		return find;
	}

	/**
	 * Builds a fresh PersonalSettingActivity, opens change password from it, fills the old, new
	 * and repeat fields and clicks sure, returning the form.
	 */
	private Activity change(String old, String password, String repeat) {
		Activity settings = Robolectric.buildActivity(PersonalSettingActivity.class).setup().get();
		Activity change = open(settings, R.id.tv_change_password, ChangePasswordActivity.class);
		type(change, R.id.et_old_password, old);
		type(change, R.id.et_new_password, password);
		type(change, R.id.et_new_repassword, repeat);
		change.findViewById(R.id.btn_sure).performClick();
		return change;
	}

	@Test
	public void changePasswordChangesIt() throws Exception {
		signIn("13500000001", "first1");
		// The returned form finishing is the success signal.
		waitFor(change("first1", "second2", "second2")::isFinishing);
		assertEquals(4001, loginCode("13500000001", "first1"));
		assertEquals(9000, loginCode("13500000001", "second2"));
	}

	@Test
	public void changePasswordRules() throws Exception {
		signIn("13500000001", "first1");
		// Both refusals run on one account: a mismatched repeat is refused on the device, and a
		// wrong old password is refused by the server.
		Activity change = change("first1", "second2", "second3");
		settle();
		assertEquals("密码和重复密码要一致", ShadowToast.getTextOfLatestToast());
		assertFalse(change.isFinishing());
		// Each change call builds a new settings screen and a new form.
		change = change("wrong1", "second2", "second2");
		waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(change.isFinishing());
		// After both refusals the original password still logs in.
		assertEquals(9000, loginCode("13500000001", "first1"));
	}
}
