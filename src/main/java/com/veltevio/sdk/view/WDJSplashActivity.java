/*
 * Adds SDK initialization to the splash: listens for the GP_SDK_INIT_ACTION broadcast and starts
 * WandouGamesApi init the first time in a process, or finishes at once when an earlier run already
 * succeeded. A result of 0 sets both ready flags and finishes, handing over to the main activity.
 */
package com.veltevio.sdk.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.wandoujia.mariosdk.plugin.api.api.WandouGamesApi;

public class WDJSplashActivity extends SplashActivity {

	/**
	 * Static, so once a successful result sets it, every later instance in the process skips init.
	 */
	static boolean sIsInit = false;
	private WandouGamesApi mWandouGameApi;
	private InitBroadcastReceiver mInitBroadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 注册初始化结果广播GP_SDK_INIT_ACTION
		mInitBroadcastReceiver = new InitBroadcastReceiver(this);

		IntentFilter filter = new IntentFilter("GP_SDK_INIT_ACTION");
		// From API 33 a runtime receiver must declare whether it is exported; NOT_EXPORTED accepts
		// only broadcasts from this app.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mInitBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mInitBroadcastReceiver, filter);
		}

		if (!sIsInit) {
			mWandouGameApi = new WandouGamesApi();
			mWandouGameApi.setLogEnabled(false);
			mWandouGameApi.init(this);
		} else {
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Unregistering a receiver that is not registered throws, so the error is caught and only
		// printed.
		try {
			unregisterReceiver(mInitBroadcastReceiver);
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	public static class InitBroadcastReceiver extends BroadcastReceiver {
		final WDJSplashActivity activity;

		public InitBroadcastReceiver(WDJSplashActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context ctx, Intent intent) {
			if (intent.getAction().equals("GP_SDK_INIT_ACTION")) {
				// A missing extra reads as 0 and so counts as success; any other value is ignored
				// and the splash stays up.
				int result = intent.getIntExtra("GP_SDK_INIT_RESULT", 0);

				switch (result) {
				case 0:

					WDJSplashActivity.sIsInit = true;
					WandouGamesApi.isReady = true;
					activity.finish();
					break;
				default:
					break;
				}
			}
		}
	}
}
