/*
 * Robolectric tests of PluginActivity in its two modes, each chosen by intent extras: the loading
 * overlay and the runtime permission request. Before each test the static success and fail
 * callbacks are replaced by counters. Afterwards every static field and the controller status are
 * cleared, because they persist across tests. The tests cover the overlay window and the back key,
 * finishing at once when already loaded or when no mode is given, and success for granted or empty
 * permission lists. They also cover failure through a non-cancelable dialog when a request is
 * denied or interrupted.
 */
package com.veltevio.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltevio.sdk.plugin.main.PluginController;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class PluginActivityTest {
	private int mSuccess;
	private int mFail;

	@Before
	public void callbacks() {
		// The counters let each test check how many times each outcome ran.
		PluginActivity.mRequestSuccessRunnable = new Runnable() {
			public void run() {
				mSuccess++;
			}
		};
		PluginActivity.mRequestFailRunnable = new Runnable() {
			public void run() {
				mFail++;
			}
		};
	}

	@After
	public void reset() {
		PluginActivity.mRequestSuccessRunnable = null;
		PluginActivity.mRequestFailRunnable = null;
		PluginActivity.mLoadingActivity = null;
		PluginController.getInstance().getStatus().setState(0);
	}

	private static PluginActivity start(Intent intent) {
		return Robolectric.buildActivity(PluginActivity.class, intent).setup().get();
	}

	private static Intent loading() {
		return new Intent(RuntimeEnvironment.getApplication(), PluginActivity.class).putExtra("GP_SDK_LOADINGACTIVITY", true);
	}

	private static Intent permissions(String... list) {
		// Permission mode reads the list, plus the message that is shown if the request is
		// refused.
		return new Intent(RuntimeEnvironment.getApplication(), PluginActivity.class).putExtra("GP_SDK_REQUEST_PERMISSION", true)
				.putExtra("GP_SDK_REQUEST_PERMISSION_LIST", list).putExtra("GP_SDK_REQUEST_PERMISSION_MESSAGE", "open camera in settings");
	}

	@Test
	public void overlayShowsUntilFinish() {
		PluginActivity activity = start(loading());
		// Idles so that posted work, such as adding the overlay, has run before the windows are
		// inspected.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowWindowManagerImpl wm = (ShadowWindowManagerImpl) shadowOf(activity.getWindowManager());
		List<View> views = wm.getViews();
		// The overlay is the most recently added window, added after the activity's own.
		ViewGroup overlay = (ViewGroup) views.get(views.size() - 1);
		assertTrue(overlay.getChildAt(0) instanceof ProgressBar);
		assertEquals("加载中...", ((TextView) overlay.getChildAt(1)).getText().toString());
		// The overlay window dims whatever lies behind it.
		assertTrue((((WindowManager.LayoutParams) overlay.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0);

		// Back is swallowed while loading, so the activity keeps running.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		activity.finish();
		// Finishing the activity also removes the overlay window.
		assertFalse(wm.getViews().contains(overlay));
	}

	@Test
	public void finishesAtOnceWhenLoadedOrWithoutMode() {
		// 3 is PluginLoader.STATE_LOADED, so an overlay requested after loading has nothing to
		// wait for.
		PluginController.getInstance().getStatus().setState(3);
		assertTrue(start(loading()).isFinishing());
		// An intent with neither mode extra also finishes straight away.
		assertTrue(start(new Intent(RuntimeEnvironment.getApplication(), PluginActivity.class)).isFinishing());
	}

	@Test
	public void grantedOrEmptyRequestSucceeds() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// A permission that is already granted succeeds without a system prompt, and the activity
		// finishes during setup.
		assertTrue(start(permissions(Manifest.permission.CAMERA)).isFinishing());
		assertEquals(1, mSuccess);
		// Both callbacks are cleared once an outcome has run.
		assertNull(PluginActivity.mRequestFailRunnable);

		// Re-installs the counters because the previous request cleared them.
		callbacks();
		// An empty permission list counts as success.
		assertTrue(start(permissions()).isFinishing());
		assertEquals(2, mSuccess);
		assertEquals(0, mFail);
		assertNull(PluginActivity.mRequestSuccessRunnable);
	}

	@Test
	public void refusalShowsDialogThatFails() {
		PluginActivity activity = start(permissions(Manifest.permission.CAMERA));
		// A missing permission leaves the activity open while the system prompt is pending.
		assertFalse(activity.isFinishing());
		String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
		assertEquals(Manifest.permission.CAMERA, asked[0]);

		// A denial opens the explanatory dialog instead of failing at once.
		activity.onRequestPermissionsResult(100, asked, new int[] { PackageManager.PERMISSION_DENIED });
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("open camera in settings", shadowOf(dialog).getMessage().toString());
		assertFalse(shadowOf(dialog).isCancelable());
		// The fail callback waits until the dialog button is pressed.
		assertEquals(0, mFail);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles so that the work posted by the button click runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertEquals(1, mFail);
		assertEquals(0, mSuccess);
		assertNull(PluginActivity.mRequestSuccessRunnable);
	}

	@Test
	public void interruptedRequestFails() {
		PluginActivity activity = start(permissions(Manifest.permission.CAMERA));
		// Empty result arrays, as delivered when a request is interrupted, are handled like a
		// denial.
		activity.onRequestPermissionsResult(100, new String[0], new int[0]);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertEquals(1, mFail);
		assertEquals(0, mSuccess);
	}
}
