/*
 * Mutable integer load state, shared through PluginController. It starts at 0, and PluginLoader
 * sets it to 3.
 */
package com.veltevio.sdk.plugin.main;

/**
 * The plugin load state; 3 once the package is loaded.
 */
public class PluginStatus {
	private int state;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
