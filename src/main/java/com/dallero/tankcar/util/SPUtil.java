/*
 * Wraps one private SharedPreferences file, named by NAME, with int and string getters and
 * setters; every call looks the file up again from the Context it is given.
 */
package com.dallero.tankcar.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the app's SharedPreferences.
 */
public class SPUtil {
	private static final String NAME = "tankcar";

	public static void putInt(Context context, String key, int value) {
		// apply saves to disk in the background, but a read right after already sees the new
		// value.
		getPreferences(context).edit().putInt(key, value).apply();
	}

	public static int getInt(Context context, String key, int defValue) {
		return getPreferences(context).getInt(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).apply();
	}

	public static String getString(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}
}
