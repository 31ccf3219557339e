/*
 * Walks through a game start under Robolectric. It builds WDJSplashActivity, drains the main
 * looper so that posted work runs, and prints the intent started next. It then loads a plugin APK
 * through PluginController and prints the parsed package, the application class and the load
 * state. Each declared component is printed with its intent-filter actions. The APK path and the
 * action that is looked up can be overridden with system properties.
 */
package com.veltevio.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.veltevio.sdk.plugin.main.PluginController;
import com.veltevio.sdk.plugin.main.dynamic.PluginInfo;
import com.veltevio.sdk.view.WDJSplashActivity;

import java.util.Collection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the SDK as a game does, with Robolectric as the Android host:
 * mvn -q test -Dtest=SdkExample [-Dplugin=path/to/plugin.apk] [-Daction=some.ACTION]
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

	@Test
	public void start() {
		Application app = RuntimeEnvironment.getApplication();

		// The player taps the game's icon: Android launches the splash and runs the main looper.
		Robolectric.buildActivity(WDJSplashActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// Pops the oldest intent the application recorded as started; it is null if nothing was
		// started.
		Intent next = shadowOf(app).getNextStartedActivity();
		System.out.println("splash started: action=" + next.getAction() + " package=" + next.getPackage());

		String apk = System.getProperty("plugin", "target/plugin.apk");
		// This also starts the loading overlay, whose intent stays queued and is not read here.
		PluginInfo plugin = PluginController.getInstance().loadPlugin(app, new com.veltevio.sdk.plugin.model.PluginInfo(apk));
		System.out.println("plugin " + apk + ": package " + plugin.getPackageInfo().packageName + ", application "
				+ plugin.getPackageInfo().applicationInfo.name + ", state " + PluginController.getInstance().getStatus().getState());
		print("activity", plugin.getActivities());
		print("receiver", plugin.getReceivers());
		print("service", plugin.getServices());
		String action = System.getProperty("action", "com.veltevio.demo.plugin.OPEN");
		System.out.println("answers " + action + ": " + plugin.findActivityByAction(action));
	}

	private static void print(String kind, Collection<ResolveInfo> components) {
		for (ResolveInfo info : components) {
			// Activities and receivers carry activityInfo; services carry only serviceInfo.
			String name = info.activityInfo != null ? info.activityInfo.name : info.serviceInfo.name;
			StringBuilder actions = new StringBuilder();
			// A component without an intent filter prints an empty action list.
			for (int i = 0; info.filter != null && i < info.filter.countActions(); i++) {
				actions.append(' ').append(info.filter.getAction(i));
			}
			System.out.println(kind + " " + name + " actions:" + actions);
		}
	}
}
