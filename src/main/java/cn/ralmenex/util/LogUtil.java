/*
 * Thin wrappers over Log.i and Log.d that check AppConfig.sDebuggable on every call, so a change
 * to that flag takes effect at once.
 */
package cn.ralmenex.util;

import android.util.Log;

import cn.ralmenex.config.AppConfig;

/**
 * Writes to the Android log only while the app is debuggable.
 */
public class LogUtil {
	
	public static void i(String tag, String msg) {
		if (AppConfig.sDebuggable) {
			Log.i(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (AppConfig.sDebuggable) {
			Log.d(tag, msg);
		}
	}
}
