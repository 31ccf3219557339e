/*
 * Finds or creates two private app directories, one for plugin native libraries and one for dex
 * output, and stores their absolute paths statically. Both paths stay null until init runs.
 */
package com.veltevio.sdk.plugin.config;

import android.content.Context;

/**
 * Folders in the app's private storage that a loaded plugin uses.
 */
public class PluginDirs {
	public static String nativeLibraryDir;
	public static String dexOutputDir;

	public static void init(Context context) {
		nativeLibraryDir = context.getDir("gp_sdk_plugin_lib", Context.MODE_PRIVATE).getAbsolutePath();
		dexOutputDir = context.getDir("gp_sdk_plugin_dex", Context.MODE_PRIVATE).getAbsolutePath();
	}
}
