/*
 * Robolectric tests of PluginController.loadPlugin against a demo plugin APK whose path comes from
 * the plugin system property. They check the overlay launch intent, the parsed package and its
 * component lists, and the stored APK path. They also check the move to the loaded state that
 * finishes the overlay, the lookup helpers, and the start flags derived from ActivityInfo.logo.
 * The last test checks which classes the plugin class loader delegates. Because PluginController
 * is a singleton, reset restores the shared state after every test.
 */
package com.veltevio.sdk.plugin.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.veltevio.sdk.plugin.config.PluginDirs;
import com.veltevio.sdk.plugin.main.core.loader.PluginLoader;
import com.veltevio.sdk.plugin.main.dynamic.PluginInfo;
import com.veltevio.sdk.view.PluginActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginControllerTest {
	private static final String PKG = "com.veltevio.demo.plugin";

	/**
	 * Every test loads again, which replaces the controller's plugin and class loader from the
	 * previous test.
	 */
	static PluginInfo load() {
		return PluginController.getInstance().loadPlugin(RuntimeEnvironment.getApplication(),
				new com.veltevio.sdk.plugin.model.PluginInfo(System.getProperty("plugin")));
	}

	@After
	public void reset() {
		// The singleton status and the static overlay reference survive between tests, so both are
		// put back to their initial values.
		PluginController.getInstance().getStatus().setState(0);
		PluginActivity.mLoadingActivity = null;
	}

	@Test
	public void loadParsesManifestAndClosesOverlay() {
		Application app = RuntimeEnvironment.getApplication();
		Intent overlayIntent = new Intent(app, PluginActivity.class).putExtra("GP_SDK_LOADINGACTIVITY", true);
		// Created before loading so that the finishing checks below have a live overlay to
		// observe; the load finishes it through PluginActivity.mLoadingActivity.
		PluginActivity overlay = Robolectric.buildActivity(PluginActivity.class, overlayIntent).setup().get();

		PluginInfo plugin = load();

		// Robolectric records the overlay start instead of launching it, so the intent is
		// inspected directly.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(PluginActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(started.getBooleanExtra("GP_SDK_LOADINGACTIVITY", false));
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		assertEquals(PKG + ".App", plugin.getPackageInfo().applicationInfo.name);
		// The plugin's application info points native code at the directory PluginDirs set during
		// the load.
		assertEquals(PluginDirs.nativeLibraryDir, plugin.getPackageInfo().applicationInfo.nativeLibraryDir);
		// The load writes the APK path to preferences under this key.
		assertEquals(System.getProperty("plugin"), app.getSharedPreferences("gp_sdk_prefs", Context.MODE_PRIVATE)
				.getString("gp_sdk_plugin_apk_path", null));
		// The state is already loaded when loadPlugin returns, with no looper idling, so loading
		// completes inside the call.
		assertEquals(PluginLoader.STATE_LOADED, PluginController.getInstance().getStatus().getState());
		assertTrue(overlay.isFinishing());
		assertNull(PluginActivity.mLoadingActivity);

		// Keyed by class name because the order of the list is not asserted.
		Map<String, ResolveInfo> activities = new HashMap<String, ResolveInfo>();
		for (ResolveInfo info : plugin.getActivities()) {
			activities.put(info.activityInfo.name, info);
		}
		ResolveInfo main = activities.get(PKG + ".MainActivity");
		assertTrue(main.filter.hasAction(PKG + ".OPEN"));
		assertTrue(main.filter.hasCategory(Intent.CATEGORY_DEFAULT));
		// An activity declared without an intent filter gets a null filter, not an empty one.
		assertNull(activities.get(PKG + ".ui.DetailActivity").filter);
		// Exactly two activities, since receivers and services are kept out of this list.
		assertEquals(2, activities.size());

		List<ResolveInfo> receivers = plugin.getReceivers();
		assertEquals(1, receivers.size());
		assertEquals(PKG + ".Boot", receivers.get(0).activityInfo.name);
		assertTrue(receivers.get(0).filter.hasAction(Intent.ACTION_BOOT_COMPLETED));
		// Each component gets only its own filter's actions; the activity's OPEN action does not
		// carry over to the receiver.
		assertFalse(receivers.get(0).filter.hasAction(PKG + ".OPEN"));

		List<ResolveInfo> services = plugin.getServices();
		assertEquals(PKG + ".SyncService", services.get(0).serviceInfo.name);
		assertTrue(services.get(0).filter.hasAction(PKG + ".SYNC"));
	}

	@Test
	public void lookups() {
		PluginInfo plugin = load();
		assertEquals(PKG + ".MainActivity", plugin.findActivityByAction(PKG + ".OPEN").name);
		// findActivityByAction searches activity filters only, so a service's action returns null.
		assertNull(plugin.findActivityByAction(PKG + ".SYNC"));
		// findResolvedActivity matches by class name and returns null when nothing matches.
		assertEquals(PKG + ".ui.DetailActivity", plugin.findResolvedActivity(PKG + ".ui.DetailActivity").name);
		assertNull(plugin.findResolvedActivity(PKG + ".Missing"));
		assertEquals(PKG + ".Boot", plugin.findReceiver(PKG + ".Boot").name);
		// findService does not fall back to a receiver of the same name.
		assertNull(plugin.findService(PKG + ".Boot"));
	}

	@Test
	public void startFlagsComeFromTheLogo() {
		PluginInfo plugin = load();
		// A null ActivityInfo is refused by canStart but accepted by canStartFromTask.
		assertFalse(plugin.canStart(null));
		assertTrue(plugin.canStartFromTask(null));
		// Each row is a logo value from 0 to 3; the columns are canStart, then canStartFromTask.
		// For example, logo 1 allows canStart but not canStartFromTask.
		boolean[][] expected = { { false, true }, { true, false }, { false, true }, { true, true } };
		for (int logo = 0; logo < 4; logo++) {
			ActivityInfo info = new ActivityInfo();
			info.logo = logo;
			assertEquals("canStart logo " + logo, expected[logo][0], plugin.canStart(info));
			assertEquals("canStartFromTask logo " + logo, expected[logo][1], plugin.canStartFromTask(info));
		}
	}

	@Test
	public void classLoaderTakesOnlyPluginActivityFromThePlugin() throws Exception {
		load();
		ClassLoader loader = PluginController.getInstance().getClassLoader();
		// A class from outside the plugin is delegated to the parent, the test's own loader, so
		// the same Class object comes back.
		assertSame(PluginControllerTest.class, loader.loadClass(PluginControllerTest.class.getName()));
		try {
			// PluginActivity is not delegated; it is looked up only in the plugin dex, so loading
			// it fails for this APK.
			loader.loadClass("com.veltevio.sdk.view.PluginActivity");
			fail("PluginActivity must come from the plugin's dex, which has none");
		} catch (ClassNotFoundException expectedFromPluginDex) {
		}
	}
}
