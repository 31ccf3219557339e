/*
 * Runnable that calls showLoading on the held PluginActivity with a fixed loading text.
 */
package com.veltevio.sdk.view;

class ShowLoadingRunnable implements Runnable {
	final PluginActivity activity;

	ShowLoadingRunnable(PluginActivity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.showLoading("加载中...");
	}
}
