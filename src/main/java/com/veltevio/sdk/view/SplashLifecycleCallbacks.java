/*
 * Keeps SplashActivity.sActivityCount in step with activity creation and destruction once these
 * callbacks are registered. The other lifecycle events are ignored.
 */
package com.veltevio.sdk.view;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the app's living activities in SplashActivity.sActivityCount.
 */
class SplashLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
	final SplashActivity activity;

	SplashLifecycleCallbacks(SplashActivity activity) {
		this.activity = activity;
	}

	public void onActivityCreated(Activity created, Bundle savedInstanceState) {
		// Counts every activity, splash screens included. Framework lifecycle callbacks arrive on
		// the main thread.
		SplashActivity.sActivityCount++;
	}

	public void onActivityDestroyed(Activity destroyed) {
		// Pairs with creation; an activity created before registration still lowers the count when
		// it is destroyed.
		SplashActivity.sActivityCount--;
	}

	public void onActivityStarted(Activity started) {
	}

	public void onActivityResumed(Activity resumed) {
	}

	public void onActivityPaused(Activity paused) {
	}

	public void onActivityStopped(Activity stopped) {
	}

	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}
}
