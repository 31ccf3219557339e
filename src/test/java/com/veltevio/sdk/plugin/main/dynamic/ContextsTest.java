/*
 * Robolectric tests of the proxy contexts through which a loaded plugin starts activities. Before
 * each test a plugin is loaded, its overlay start is drained and a ProxyContext is built over a
 * bare activity. A resolver is also registered that maps a plugin class to com.veltevio.sdk.Host
 * plus the class's simple name. The tests show that an intent naming a plugin component is
 * retargeted into this package, with its action dropped. Intents pass unchanged when they have no
 * component or when no resolver is set. Both contexts expose the plugin's resources and assets.
 */
package com.veltevio.sdk.plugin.main.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.veltevio.sdk.plugin.main.ActivityResolver;
import com.veltevio.sdk.plugin.main.PluginController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContextsTest {
	private Application app;
	private PluginInfo plugin;
	private ProxyContext proxy;

	@Before
	public void load() {
		app = RuntimeEnvironment.getApplication();
		plugin = PluginController.getInstance().loadPlugin(app, new com.veltevio.sdk.plugin.model.PluginInfo(System.getProperty("plugin")));
		// Discards the overlay intent from loadPlugin, so each test reads only its own starts.
		shadowOf(app).getNextStartedActivity();
		proxy = new ProxyContext(Robolectric.buildActivity(Activity.class).get(), app, plugin);
		PluginController.getInstance().setActivityResolver(new ActivityResolver() {
			public String resolveActivityName(String className) {
				// For example, com.veltevio.demo.plugin.MainActivity becomes
				// com.veltevio.sdk.HostMainActivity.
				return "com.veltevio.sdk.Host" + className.substring(className.lastIndexOf('.') + 1);
			}
		});
	}

	@After
	public void reset() {
		// The resolver and status live on the singleton controller, so both are cleared to keep
		// later tests unaffected.
		PluginController.getInstance().setActivityResolver(null);
		PluginController.getInstance().getStatus().setState(0);
	}

	private static Intent pluginIntent() {
		return new Intent("com.veltevio.demo.plugin.OPEN").setComponent(new ComponentName("com.veltevio.demo.plugin",
				"com.veltevio.demo.plugin.MainActivity"));
	}

	@Test
	public void resolverRetargetsIntoThisPackage() {
		plugin.getProxyContext().startActivity(pluginIntent());
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(new ComponentName("com.veltevio.sdk", "com.veltevio.sdk.HostMainActivity"), started.getComponent());
		// The action is dropped once the component has been replaced.
		assertNull(started.getAction());
		// The plugin's own proxy context adds the new-task flag; the ProxyContext start below is
		// checked only for component and action.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// The overload that takes an options Bundle goes through the same retargeting.
		proxy.startActivity(pluginIntent(), null);
		started = shadowOf(app).getNextStartedActivity();
		assertEquals(new ComponentName("com.veltevio.sdk", "com.veltevio.sdk.HostMainActivity"), started.getComponent());
		assertNull(started.getAction());
	}

	@Test
	public void intentsPassUnchangedWithoutComponentOrResolver() {
		// With no component there is nothing to resolve, so the implicit intent keeps its action.
		proxy.startActivity(new Intent("com.veltevio.demo.plugin.OPEN"));
		assertEquals("com.veltevio.demo.plugin.OPEN", shadowOf(app).getNextStartedActivity().getAction());

		// With no resolver, even an explicit plugin intent is sent as it is.
		PluginController.getInstance().setActivityResolver(null);
		plugin.getProxyContext().startActivity(pluginIntent());
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals("com.veltevio.demo.plugin.MainActivity", started.getComponent().getClassName());
		assertEquals("com.veltevio.demo.plugin.OPEN", started.getAction());
	}

	@Test
	public void resourcesAndAssetsAreThePlugins() {
		assertSame(plugin.getResources(), plugin.getProxyContext().getResources());
		assertSame(plugin.getAssets(), proxy.getAssets());
		assertSame(plugin.getResources(), proxy.getResources());
		// The proxy's resources are distinct from the host application's own.
		assertFalse(app.getResources() == proxy.getResources());
	}
}
