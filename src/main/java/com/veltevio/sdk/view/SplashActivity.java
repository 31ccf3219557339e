/*
 * Builds a white full-screen layout holding background, logo and bottom views whose sizes come
 * from the current screen dimensions, then fades it in over 2 seconds from API 14. Orientation is
 * decided by comparing width and height, and onConfigurationChanged re-reads the display and
 * repeats the layout. When the static counter is above 1 the instance finishes at once instead of
 * building anything. Subclasses report progress through finishSplash and finishInit, which post
 * messages to a handler, and any finish() also starts the package's main activity without a
 * transition.
 */
package com.veltevio.sdk.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.veltevio.sdk.plugin.util.BitmapLoader;

/**
 * Fades in the splash artwork. Every finish() then starts the com.veltevio.sdk.MAIN activity of
 * this package.
 */
public class SplashActivity extends Activity {

	private static final String TAG = SplashActivity.class.getSimpleName();

	protected Context mContext;
	/**
	 * Static, so the lifecycle callbacks are registered at most once per process rather than once
	 * per instance.
	 */
	private static Application.ActivityLifecycleCallbacks sActivityLifecycleCallbacks;
	/**
	 * Starts at 1; onCreate builds the splash only while it is not above 1. It is package-private
	 * and nothing in this class changes it.
	 */
	static int sActivityCount = 1;
	private int mScreenWidth;
	private int mScreenHeight;
	private RelativeLayout mRootView;
	private View mBackground;
	private View mLogo;
	private View mBottom;

	private static final String MAIN_ACTION = "com.veltevio.sdk.MAIN";

	protected static final int FINISH_SPLASH = 1001;
	protected static final int FINISH_INIT = 1002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (sActivityLifecycleCallbacks == null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			sActivityLifecycleCallbacks = new SplashLifecycleCallbacks(this);
			getApplication().registerActivityLifecycleCallbacks(sActivityLifecycleCallbacks);
		}

		Log.i(TAG, "sActivityCount " + sActivityCount);

		if (sActivityCount > 1) {
			// Goes through the overridden finish(), so the main activity is still started.
			finish();
		} else {
			mContext = this;

			WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics displayMetrics = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(displayMetrics);

			mScreenWidth = displayMetrics.widthPixels;
			mScreenHeight = displayMetrics.heightPixels;

			mRootView = new RelativeLayout(mContext);
			mRootView.setBackgroundColor(Color.WHITE);

			mBackground = new View(this);
			mLogo = new View(this);
			mBottom = new View(this);

			mRootView.addView(mBackground);
			mRootView.addView(mLogo);
			mRootView.addView(mBottom);

			// Lays out for the dimensions read just above; the same method runs again on each
			// configuration change.
			onScreenRotate();

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				// Below API 14 there is no fade and the layout shows at full opacity.
				ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mRootView, View.ALPHA, 0f, 1f);
				alphaAnimator.setDuration(2000);
				alphaAnimator.start();
			}
		}
	}

	/**
	 * Sets the root as content view and sizes the three children for the current orientation.
	 * Derived sizes use integer math, multiplying before dividing so aspect ratios survive
	 * truncation.
	 */
	private void onScreenRotate() {
		RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		setContentView(mRootView);

		// Landscape only when wider than tall; a square screen takes the portrait branch.
		if (mScreenWidth > mScreenHeight) {
			backgroundParams.width = mScreenWidth;
			// Keeps a 1280:720 ratio; a 1920-wide screen gives 1920 * 720 / 1280 = 1080.
			backgroundParams.height = backgroundParams.width * 720 / 1280;

			mBackground.setBackgroundDrawable(BitmapLoader.loadScaledDrawable("gp_sdk_splash_bg_landscape.png", mContext, mScreenWidth,
					mScreenHeight));

			// With a 1080 px tall screen: margin 324, height (int) 245.16 = 245, width 245 * 660 /
			// 245 = 660.
			logoParams.topMargin = (int) (mScreenHeight * 0.3);
			logoParams.height = (int) (mScreenHeight * 0.227);
			logoParams.width = logoParams.height * 660 / 245;
			logoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

			mLogo.setBackgroundDrawable(BitmapLoader.loadScaledDrawable("gp_sdk_splash_icon_landscape.png", mContext, mScreenWidth,
					mScreenHeight));

			// Measured from the bottom edge because of ALIGN_PARENT_BOTTOM. For a 1080 px height:
			// margin 284, height 110, width 110 * 602 / 116 = 570 after truncation.
			bottomParams.bottomMargin = (int) (mScreenHeight * 0.263);
			bottomParams.height = (int) (mScreenHeight * 0.102);
			bottomParams.width = bottomParams.height * 602 / 116;
			bottomParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			mBottom.setBackgroundDrawable(BitmapLoader.loadScaledDrawable("gp_sdk_splash_icon_bottom.png", mContext, mScreenWidth,
					mScreenHeight));
		} else {
			backgroundParams.width = mScreenWidth;
			// Keeps a 1080:1125 ratio, so a 1080-wide screen gets a 1125 px tall background.
			backgroundParams.height = backgroundParams.width * 1125 / 1080;

			mBackground.setBackgroundDrawable(BitmapLoader.loadScaledDrawable("gp_sdk_splash_bg_portrait.png", mContext, mScreenWidth,
					mScreenHeight));

			// For a 1920 px tall screen: margin 376, height 514, width 514 * 326 / 515 = 325.
			logoParams.topMargin = (int) (mScreenHeight * 0.196);
			logoParams.height = (int) (mScreenHeight * 0.268);
			logoParams.width = logoParams.height * 326 / 515;
			logoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

			mLogo.setBackgroundDrawable(BitmapLoader.loadScaledDrawable("gp_sdk_splash_icon_portrait.png", mContext, mScreenWidth, mScreenHeight));

			// Same 602:116 artwork ratio as landscape but a smaller share of the height; at 1920
			// px: margin 209, height 109, width 565.
			bottomParams.bottomMargin = (int) (mScreenHeight * 0.109);
			bottomParams.height = (int) (mScreenHeight * 0.057);
			bottomParams.width = bottomParams.height * 602 / 116;
			bottomParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			mBottom.setBackgroundDrawable(BitmapLoader.loadScaledDrawable("gp_sdk_splash_icon_bottom.png", mContext, mScreenWidth, mScreenHeight));
		}

		mBackground.setLayoutParams(backgroundParams);
		mLogo.setLayoutParams(logoParams);
		mBottom.setLayoutParams(bottomParams);

		// On rotation the views are already attached, so a new layout pass is requested for the
		// changed params to take effect.
		mBackground.requestLayout();
		mLogo.requestLayout();
		mBottom.requestLayout();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only delivered when the activity handles configuration changes itself; otherwise the
		// system recreates it and onCreate runs again. Metrics are re-read because width and
		// height swap on rotation.
		WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);

		mScreenWidth = displayMetrics.widthPixels;
		mScreenHeight = displayMetrics.heightPixels;

		onScreenRotate();

		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 向mHandler发送FINISH_SPLASH消息
	 */
	protected void finishSplash() {
		mHandler.sendEmptyMessage(FINISH_SPLASH);
	}

	/**
	 * 向mHandler发送FINISH_INIT消息
	 */
	protected void finishInit() {
		mHandler.sendEmptyMessage(FINISH_INIT);
	}

	protected boolean mIsSplashFinish = false;
	protected boolean mIsInitFinish = false;

	private Handler mHandler = new SplashHandler(this);

	@Override
	public void finish() {
		// Every exit, including the early one in onCreate, starts the MAIN action limited to this
		// package, so only an activity of this app can answer it.
		super.finish();
		Intent mainIntent = new Intent(MAIN_ACTION);
		mainIntent.setPackage(getPackageName());
		startActivity(mainIntent);
		// 关闭activity切换动画
		overridePendingTransition(0, 0);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Swallows only the BACK key-down; the matching key-up and every other key go to the
		// default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// do nothing
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
