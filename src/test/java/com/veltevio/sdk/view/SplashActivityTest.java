/*
 * Robolectric tests of SplashActivity and WDJSplashActivity. Before each test the static activity
 * count is set to one, and the private static callbacks field is cleared by reflection. The init
 * flags are reset as well. The tests check the artwork layout on a fixed screen in portrait and
 * landscape, and that the splash ends only after both splash and init are done. They also check
 * that a splash opened over another activity ends at once, and how the init broadcast result
 * decides between finishing and staying.
 */
package com.veltevio.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.wandoujia.mariosdk.plugin.api.api.WandouGamesApi;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	private Application app;

	@Before
	public void reset() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The count is static and would otherwise carry over from earlier tests.
		SplashActivity.sActivityCount = 1;
		// The field is private and static, so reflection is needed to clear it between tests.
		Field callbacks = SplashActivity.class.getDeclaredField("sActivityLifecycleCallbacks");
		callbacks.setAccessible(true);
		callbacks.set(null, null);
		WDJSplashActivity.sIsInit = false;
		WandouGamesApi.isReady = false;
	}

	/**
	 * When the splash ends it starts the MAIN action, restricted to this application's package.
	 */
	private void assertMainStarted() {
		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals("com.veltevio.sdk.MAIN", main.getAction());
		assertEquals(app.getPackageName(), main.getPackage());
	}

	/**
	 * Expected values come in triples, one per child: width, height, then margin. The third
	 * child's margin is measured from the bottom and the others from the top.
	 */
	private static void assertLayout(ViewGroup root, int... expected) {
		for (int i = 0; i < 3; i++) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) root.getChildAt(i).getLayoutParams();
			assertEquals("width of view " + i, expected[i * 3], params.width);
			assertEquals("height of view " + i, expected[i * 3 + 1], params.height);
			assertEquals("margin of view " + i, expected[i * 3 + 2], i == 2 ? params.bottomMargin : params.topMargin);
		}
	}

	/**
	 * Fixed screen qualifiers make the pixel values asserted below reproducible.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void artworkFollowsTheScreenAndRotation() {
		ActivityController<WDJSplashActivity> controller = Robolectric.buildActivity(WDJSplashActivity.class).setup();
		ViewGroup content = controller.get().findViewById(android.R.id.content);
		ViewGroup root = (ViewGroup) content.getChildAt(0);
		assertLayout(root, 1080, 1125, 0, 325, 514, 376, 565, 109, 209);
		assertTrue(root.getChildAt(0).getBackground() != null);

		// Adds landscape to the qualifiers and replays the configuration change, so the same views
		// are laid out again.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(app.getResources().getConfiguration());
		assertLayout(root, 1920, 1080, 0, 660, 245, 324, 570, 110, 284);
	}

	@Test
	public void finishesOnceSplashAndInitAreBothDone() {
		SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The back key is consumed while the splash shows.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		activity.finishSplash();
		shadowOf(Looper.getMainLooper()).idle();
		// The splash is done but init is not, so the activity is still showing.
		assertFalse(activity.isFinishing());
		activity.finishInit();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertMainStarted();
	}

	@Test
	public void splashOpenedOverAnotherActivityFinishesAtOnce() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		// This activity is created but never destroyed, so the activity count stays raised when
		// the next splash starts.
		Robolectric.buildActivity(Activity.class).create();
		assertTrue(Robolectric.buildActivity(SplashActivity.class).setup().get().isFinishing());
		assertMainStarted();
	}

	@Test
	public void initResultZeroFinishesAndLaterLaunchesSkipInit() {
		WDJSplashActivity activity = Robolectric.buildActivity(WDJSplashActivity.class).setup().get();
		// Idles so that the init work and its result broadcast run.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(WDJSplashActivity.sIsInit);
		assertTrue(WandouGamesApi.isReady);
		assertTrue(activity.isFinishing());
		assertMainStarted();

		// Clears the recorded broadcasts so that the second launch can show it sends none once
		// sIsInit is set.
		shadowOf(app).clearBroadcastIntents();
		assertTrue(Robolectric.buildActivity(WDJSplashActivity.class).setup().get().isFinishing());
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
	}

	@Test
	public void otherInitResultKeepsTheSplash() {
		WDJSplashActivity activity = Robolectric.buildActivity(WDJSplashActivity.class).get();
		// Calls the receiver directly with result 1; a nonzero result leaves the splash up and
		// sIsInit false.
		new WDJSplashActivity.InitBroadcastReceiver(activity).onReceive(app,
				new Intent("GP_SDK_INIT_ACTION").putExtra("GP_SDK_INIT_RESULT", 1));
		assertFalse(activity.isFinishing());
		assertFalse(WDJSplashActivity.sIsInit);
		// No main activity is started.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
