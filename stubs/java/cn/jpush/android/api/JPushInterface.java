// Stand-in for the JPush push service SDK (JPushInterface). No push server registers this device,
// so the lifecycle calls do nothing and the registration id is empty.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static String getRegistrationID(Context context) {
		return "";
	}
}
