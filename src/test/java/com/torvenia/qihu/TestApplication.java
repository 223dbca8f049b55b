package com.torvenia.qihu;

import com.torvenia.qihu.app.MyApplication;

import java.io.File;

import stub.server.ApiServer;

/**
 * The app's own MyApplication under Robolectric: the host leaves nativeLibraryDir null, which
 * Fresco's SoLoader needs, and the app is pointed at the stand-in server before its queue is made.
 */
public class TestApplication extends MyApplication {

	@Override
	public void onCreate() {
		ApiServer.shared();
		File libs = new File(System.getProperty("java.io.tmpdir"), "qihu-native-libs");
		libs.mkdirs();
		getApplicationInfo().nativeLibraryDir = libs.getAbsolutePath();
		super.onCreate();
	}
}
