/*
 * Completes a plugin load. It sets the shared status to STATE_LOADED, then finishes the loading
 * overlay that PluginController launched and clears the static reference to it.
 */
package com.veltevio.sdk.plugin.main.core.loader;

import com.veltevio.sdk.plugin.main.PluginController;
import com.veltevio.sdk.view.PluginActivity;

public class PluginLoader {
	public static final int STATE_LOADED = 3;

	/**
	 * Marks the plugin loaded and closes the loading overlay if one is showing.
	 */
	public static void onPackageLoaded() {
		PluginController.getInstance().getStatus().setState(STATE_LOADED);
		if (PluginActivity.mLoadingActivity != null) {
			PluginActivity.mLoadingActivity.finish();
			PluginActivity.mLoadingActivity = null;
		}
	}
}
