/*
 * Holds the one process-wide plugin session. loadPlugin stores the application context, sets up
 * the plugin directories and launches the loading overlay activity in a new task. It then wraps
 * the APK description and builds a class loader over the same APK path. These results stay in
 * fields, read through getters, until the next load replaces them. The status object outlives
 * loads, and the resolver is set separately by the host and may be null.
 */
package com.veltevio.sdk.plugin.main;

import android.content.Context;
import android.content.Intent;

import com.veltevio.sdk.plugin.config.PluginDirs;
import com.veltevio.sdk.plugin.main.dynamic.PluginActivityClassLoader;
import com.veltevio.sdk.plugin.main.dynamic.PluginInfo;
import com.veltevio.sdk.plugin.util.AppContextHolder;
import com.veltevio.sdk.view.PluginActivity;

/**
 * 插件加载入口
 */
public class PluginController {
	private static final PluginController sInstance = new PluginController();

	private final PluginStatus mStatus = new PluginStatus();
	private PluginInfo mLoadedPlugin;
	private PluginActivityClassLoader mClassLoader;
	private ActivityResolver mActivityResolver;

	public static PluginController getInstance() {
		return sInstance;
	}

	/**
	 * Shows the loading overlay, then parses the plugin APK and creates its class loader.
	 */
	public PluginInfo loadPlugin(Context context, com.veltevio.sdk.plugin.model.PluginInfo pluginInfo) {
		AppContextHolder.setContext(context);
		// Must run before the class loader is built, because that constructor reads both directory
		// paths.
		PluginDirs.init(context);

		Intent loading = new Intent(context, PluginActivity.class);
		loading.putExtra("GP_SDK_LOADINGACTIVITY", true);
		// Required because the context may be the application context, and a non-activity context
		// can start an activity only into a new task.
		loading.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(loading);

		mLoadedPlugin = new PluginInfo(pluginInfo);
		mClassLoader = new PluginActivityClassLoader(this, pluginInfo.getPath(), PluginDirs.dexOutputDir, PluginDirs.nativeLibraryDir,
				context.getClassLoader(), pluginInfo.getPath());
		return mLoadedPlugin;
	}

	public PluginInfo getLoadedPlugin() {
		return mLoadedPlugin;
	}

	public PluginActivityClassLoader getClassLoader() {
		return mClassLoader;
	}

	public ActivityResolver getActivityResolver() {
		return mActivityResolver;
	}

	public void setActivityResolver(ActivityResolver resolver) {
		mActivityResolver = resolver;
	}

	public PluginStatus getStatus() {
		return mStatus;
	}
}
