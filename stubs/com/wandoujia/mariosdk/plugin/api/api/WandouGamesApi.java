/*
 * Only init acts, broadcasting result 0 and delivered only to the calling app's own package.
 */
package com.wandoujia.mariosdk.plugin.api.api;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the games platform's API (sign-in, payment), which is outside code and not
 * rebuilt here. It only reports its init the way the SDK listens for it.
 */
public class WandouGamesApi {
	public static boolean isReady;

	public WandouGamesApi() {
	}

	public void setLogEnabled(boolean enabled) {
	}

	public void init(Context context) {
		Intent result = new Intent("GP_SDK_INIT_ACTION");
		result.putExtra("GP_SDK_INIT_RESULT", 0);
		result.setPackage(context.getPackageName());
		context.sendBroadcast(result);
	}
}
