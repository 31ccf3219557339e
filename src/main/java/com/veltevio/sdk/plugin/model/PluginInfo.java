/*
 * Immutable input to PluginController.loadPlugin that holds only the plugin APK's path.
 */
package com.veltevio.sdk.plugin.model;

/**
 * 插件描述：插件APK的路径
 */
public class PluginInfo {
	private final String path;

	public PluginInfo(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
