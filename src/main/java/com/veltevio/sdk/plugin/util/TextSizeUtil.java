/*
 * Uses float division, so odd sizes keep their half; for example, 25 gives 12.5.
 */
package com.veltevio.sdk.plugin.util;

public class TextSizeUtil {

	/**
	 * Sizes are given in pixels of a density-2 design; TextView.setTextSize takes sp, so 30 gives 15.
	 */
	public static float getTextSize(int designPx) {
		return designPx / 2f;
	}
}
