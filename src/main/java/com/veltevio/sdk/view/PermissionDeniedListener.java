/*
 * Dialog button handler: finishes the given PluginActivity, then runs its pending
 * permission-failure callback if one is still set.
 */
package com.veltevio.sdk.view;

import android.content.DialogInterface;

class PermissionDeniedListener implements DialogInterface.OnClickListener {
	final PluginActivity activity;

	PermissionDeniedListener(PluginActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog,
			int which) {
		activity.finish();
		activity.notifyRequestPermissionFail();
	}
}
