/*
 * Returns the display density of the system resources, which does not depend on this app's
 * resources.
 */
package com.veltevio.sdk.plugin.util;

import android.content.res.Resources;

public class DensityUtil {

	public static float getDensity() {
		return Resources.getSystem().getDisplayMetrics().density;
	}
}
