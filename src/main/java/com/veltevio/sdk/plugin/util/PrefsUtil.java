/*
 * Writes strings synchronously, with commit, to the gp_sdk_prefs file. AppContextHolder must
 * already hold a context, which loadPlugin sets.
 */
package com.veltevio.sdk.plugin.util;

import android.content.Context;

public class PrefsUtil {
	private static final String PREFS_NAME = "gp_sdk_prefs";

	public static void putString(String key, String value) {
		AppContextHolder.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
