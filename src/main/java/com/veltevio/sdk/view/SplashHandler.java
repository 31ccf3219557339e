/*
 * Bound to the main looper whatever thread creates it, so both SplashActivity flags are written
 * from this handler on the main thread.
 */
package com.veltevio.sdk.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Finishes the splash once both FINISH_SPLASH and FINISH_INIT have arrived, in either order.
 */
class SplashHandler extends Handler {
	final SplashActivity activity;

	SplashHandler(SplashActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case SplashActivity.FINISH_SPLASH:
			activity.mIsSplashFinish = true;
			break;
		case SplashActivity.FINISH_INIT:
			activity.mIsInitFinish = true;
			break;
		// Unknown message codes return before the check, so they never finish the activity.
		default:
			return;
		}
		// The flags are never reset here, so the activity finishes on whichever message arrives
		// second.
		if (activity.mIsSplashFinish && activity.mIsInitFinish) {
			activity.finish();
		}
	}
}
