/*
 * Keeps boolean flags in the app's private "config" preferences file through one static handle.
 * initSharedPreferences must run first, because both accessors use the handle it sets.
 */
package com.sydera.unzip.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存解压状态的sp文件
 */
public class SharedPreferencesUtils {
	private static SharedPreferences sp;

	public static void initSharedPreferences(Context context) {
		sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	public static boolean getBooleanData(String key) {
		// A key that was never written reads as false.
		return sp.getBoolean(key, false);
	}

	public static void setBooleanData(String key, boolean value) {
		// commit() writes to storage before it returns, so a read right after sees the value.
		sp.edit().putBoolean(key, value).commit();
	}
}
