/*
 * Reads and writes single keys in one private preferences file. Each write opens an editor and
 * applies it, so later reads in the same process see the value at once while the disk write
 * happens in the background.
 */
package com.alvalin.wechatpay.phoneside.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 微信支付本地存储，所有键值保存在同一个SharedPreferences文件中
 */
public class PrefsUtils {

	private static final String PREFS_NAME = "wechatpay_prefs";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		getPrefs(context).edit().putBoolean(key, value).apply();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getPrefs(context).getBoolean(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		getPrefs(context).edit().putString(key, value).apply();
	}

	public static String getString(Context context, String key, String defValue) {
		return getPrefs(context).getString(key, defValue);
	}

	/**
	 * Removing a key that is not there leaves the file unchanged.
	 */
	public static void remove(Context context, String key) {
		getPrefs(context).edit().remove(key).apply();
	}
}
