/*
 * Static holder that PrefsUtil reads. setContext keeps the application context, so no activity is
 * retained.
 */
package com.veltevio.sdk.plugin.util;

import android.content.Context;

/**
 * 保存宿主的Application Context
 */
public class AppContextHolder {
	private static Context sContext;

	public static Context getContext() {
		return sContext;
	}

	public static void setContext(Context context) {
		sContext = context.getApplicationContext();
	}
}
