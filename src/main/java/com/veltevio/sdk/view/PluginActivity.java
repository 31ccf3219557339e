/*
 * Runs as either a loading overlay or a runtime-permission requester, chosen by boolean extras on
 * the launching intent; with neither extra it finishes at once. Callers store the outcome
 * callbacks in the static runnables before starting it, and whichever outcome is reported runs its
 * runnable and clears both. The permission path asks only for permissions not yet held and, on
 * denial, shows a non-cancelable dialog whose button finishes the activity and reports failure.
 * The loading path records the instance statically and later builds a dimmed panel added straight
 * to the window manager, which finish() removes.
 */
package com.veltevio.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltevio.sdk.plugin.util.BitmapLoader;
import com.veltevio.sdk.plugin.util.DensityUtil;
import com.veltevio.sdk.plugin.util.Logger;
import com.veltevio.sdk.plugin.util.TextSizeUtil;
import com.veltevio.sdk.plugin.main.PluginController;
import com.veltevio.sdk.plugin.main.core.loader.PluginLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * PluginActivity用来显示loading画面，也用来申请运行时权限
 * 
 */
public class PluginActivity extends Activity {
	private static final String TAG = PluginActivity.class.getSimpleName();
	/**
	 * Matched in onRequestPermissionsResult; results under any other code are ignored.
	 */
	private static final int REQUEST_PERMISSION_CODE = 100;
	private String mPermissionMessage = "";

	/**
	 * Set by the caller before launch; run when everything is granted, when nothing needs asking,
	 * or below API 23, and cleared together with the fail runnable.
	 */
	public static Runnable mRequestSuccessRunnable;
	public static Runnable mRequestFailRunnable;
	private LinearLayout mLoadingView;
	private float mDp;
	/**
	 * Static handle to the instance running in loading mode, assigned in onCreate; nothing in this
	 * class clears it.
	 */
	public static PluginActivity mLoadingActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent().getBooleanExtra("GP_SDK_LOADINGACTIVITY", false)) {
			// A plugin already in STATE_LOADED needs no loading screen, so the activity is
			// finished.
			if (PluginController.getInstance().getStatus().getState() == PluginLoader.STATE_LOADED) {
				finish();
			}
			// Cached because showLoading converts every dp size with this factor.
			mDp = DensityUtil.getDensity();
			mLoadingActivity = this;
			Logger.log(TAG, "onCreate");
			// Posted to the decor view's message queue, so it runs after onCreate has returned
			// rather than inside it.
			getWindow().getDecorView().post(new ShowLoadingRunnable(this));
		} else if (getIntent().getBooleanExtra("GP_SDK_REQUEST_PERMISSION", false)) {
			// Runtime permissions exist only from API 23; below that everything counts as granted
			// and success is reported straight away.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
				String[] permissions = getIntent().getStringArrayExtra("GP_SDK_REQUEST_PERMISSION_LIST");

				// Holds only permissions not yet granted, so the system prompt skips ones already
				// held. Example: asking for CAMERA and RECORD_AUDIO with CAMERA held requests just
				// RECORD_AUDIO.
				List<String> needGranted = new ArrayList<String>();

				mPermissionMessage = getIntent().getStringExtra("GP_SDK_REQUEST_PERMISSION_MESSAGE");

				boolean isAllGranted = true;

				// A null or empty list leaves nothing to ask for and is treated as success.
				if (permissions != null && permissions.length > 0) {
					for (String eachPermission : permissions) {
						if (checkSelfPermission(eachPermission) != PackageManager.PERMISSION_GRANTED) {
							isAllGranted = false;
							needGranted.add(eachPermission);
						}
					}

					if (!isAllGranted) {
						// The activity stays open; the answer arrives in
						// onRequestPermissionsResult under REQUEST_PERMISSION_CODE.
						requestPermissions(needGranted.toArray(new String[needGranted.size()]), REQUEST_PERMISSION_CODE);
					} else {
						notifyRequestPermissionSuccess();
						finish();
					}
				} else {
					notifyRequestPermissionSuccess();
					finish();
				}
			} else {
				notifyRequestPermissionSuccess();
				finish();
			}
		} else {
			// Launched without either mode extra, so there is nothing to do.
			finish();
		}
	}

	/**
	 * Runs the success callback once and clears both, so a later failure report for the same
	 * request does nothing. With no success callback set, the fail callback is left in place.
	 */
	private void notifyRequestPermissionSuccess() {
		if (mRequestSuccessRunnable != null) {
			mRequestSuccessRunnable.run();
			mRequestSuccessRunnable = null;
			mRequestFailRunnable = null;
		}
	}

	/**
	 * Package-private so the two dialog listeners can call it; mirrors the success path, clearing
	 * both runnables after one run.
	 */
	final void notifyRequestPermissionFail() {
		if (mRequestFailRunnable != null) {
			mRequestFailRunnable.run();
			mRequestFailRunnable = null;
			mRequestSuccessRunnable = null;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case REQUEST_PERMISSION_CODE:
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
				boolean isAllGranted = grantResults.length > 0;

				// One denial fails the whole request. An empty grantResults, as when the request
				// is interrupted, fails it too.
				for (int status : grantResults) {
					if (status != PackageManager.PERMISSION_GRANTED) {
						isAllGranted = false;
						break;
					}
				}

				if (isAllGranted) {
					notifyRequestPermissionSuccess();
					finish();
				} else {
					// Only the first permission is checked; with none, the first branch runs. Both
					// branches show the same message, and both listeners finish and report failure.
					if (permissions.length == 0 || !shouldShowRequestPermissionRationale(permissions[0])) {
						// 提醒用户手动打开权限
						AlertDialog.Builder getPermissionDialog = new AlertDialog.Builder(PluginActivity.this);
						// Not cancelable, so the button is the only way out and the failure
						// callback is always reached through its listener.
						getPermissionDialog.setCancelable(false);
						getPermissionDialog.setMessage(mPermissionMessage);
						getPermissionDialog.setPositiveButton("确定", new PermissionDeniedListener(PluginActivity.this));
						getPermissionDialog.create().show();
					} else {
						// 提醒用户手动允许权限
						AlertDialog.Builder getPermissionDialog = new AlertDialog.Builder(PluginActivity.this);
						getPermissionDialog.setCancelable(false);
						getPermissionDialog.setMessage(mPermissionMessage);
						getPermissionDialog.setPositiveButton("确定", new PermissionRationaleListener(PluginActivity.this));
						getPermissionDialog.create().show();
					}
				}
			} else {
				notifyRequestPermissionSuccess();
				finish();
			}
			break;
		default:
			break;
		}
	}

	/*
	 * 禁用返回键
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * The loading panel is its own window added through the window manager, not part of the
	 * content view, so it is removed before the activity goes away. The parent check skips this
	 * when it was never attached.
	 */
	@Override
	public void finish() {
		if (mLoadingView != null && mLoadingView.getParent() != null) {
			try {
				WindowManager wm = getWindowManager();
				wm.removeView(mLoadingView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.finish();
	}

	/**
	 * Builds a rounded, semi-transparent panel with a spinning icon above the message text and
	 * adds it as a separate window sized to its content. Sizes are dp times mDp; with mDp 2 the
	 * spinner is 50 px square and the padding 50 by 40 px.
	 */
	protected void showLoading(String message) {
		Logger.log(TAG, "showloading");
		ProgressBar progress = new ProgressBar(this);
		ViewGroup.LayoutParams pl = new ViewGroup.LayoutParams((int) (25 * mDp), (int) (25 * mDp));
		progress.setLayoutParams(pl);
		progress.setIndeterminate(false);
		// Pivot at 12.5 dp, half the 25 dp spinner side, so the icon turns about its centre; one
		// full turn every 2000 ms, repeated forever at constant speed.
		RotateAnimation anim = new RotateAnimation(0, 360, (int) (12.5 * mDp), (int) (12.5 * mDp));
		anim.setDuration(2000);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setInterpolator(new LinearInterpolator());
		progress.setIndeterminateDrawable(BitmapLoader.loadDrawable("gp_sdk_icon_loading_white.png", this));
		progress.startAnimation(anim);

		TextView msgView = new TextView(this);
		LinearLayout.LayoutParams tl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tl.setMargins(0, (int) (12 * mDp), 0, 0);
		msgView.setLayoutParams(tl);
		msgView.setText(message);
		msgView.setTextSize(TextSizeUtil.getTextSize(30));
		msgView.setTextColor(Color.parseColor("#ffffff"));

		mLoadingView = new LinearLayout(this);
		ViewGroup.LayoutParams loadingViewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mLoadingView.setLayoutParams(loadingViewParams);
		mLoadingView.setPadding((int) (25 * mDp), (int) (20 * mDp), (int) (25 * mDp), (int) (20 * mDp));
		float radius = 10 * mDp;
		// Eight values, an x and y radius for each of the four corners, all 10 dp.
		float[] rect = new float[] { radius, radius, radius, radius, radius, radius, radius, radius };
		RoundRectShape rr = new RoundRectShape(rect, null, null);
		ShapeDrawable drawable = new ShapeDrawable(rr);
		// Alpha 0x99 of 0xff, about 60% opaque black.
		drawable.getPaint().setColor(Color.parseColor("#99000000"));
		mLoadingView.setBackgroundDrawable(drawable);
		mLoadingView.setOrientation(LinearLayout.VERTICAL);
		mLoadingView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		mLoadingView.addView(progress);
		mLoadingView.addView(msgView);

		WindowManager wm = getWindowManager();
		WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
		wlp.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		wlp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		wlp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		wlp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		// dimAmount only takes effect with FLAG_DIM_BEHIND, set next; 0.5 darkens whatever lies
		// behind the panel by half.
		wlp.dimAmount = 0.5f;
		wlp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			wlp.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
		}
		wlp.format = PixelFormat.RGBA_8888;
		wm.addView(mLoadingView, wlp);
	}

}
