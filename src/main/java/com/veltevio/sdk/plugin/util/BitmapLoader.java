/*
 * Decodes PNG resources found through this class's own class loader into BitmapDrawables bound to
 * the caller's resources. loadScaledDrawable decodes twice: first only for the bounds, then with a
 * computed sample size.
 */
package com.veltevio.sdk.plugin.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the SDK's PNGs, which ship in the jar and are read through the class loader.
 */
public class BitmapLoader {

	public static BitmapDrawable loadDrawable(String name, Context context) {
		return new BitmapDrawable(context.getResources(), decode(name, null));
	}

	/**
	 * Decodes with the largest power-of-two sample size that still leaves the image at least
	 * width x height.
	 */
	public static BitmapDrawable loadScaledDrawable(String name, Context context, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(name, options);
		int sampleSize = 1;
		// Example: for a 1000x800 source and a 200x200 target, 2 gives 500x400, which passes, and
		// 4 gives 250x200, which passes. 8 would give 125x100, which fails, so the sample size is
		// 4.
		while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		// Reset so that the second decode returns pixels; the bounds pass produced no bitmap.
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return new BitmapDrawable(context.getResources(), decode(name, options));
	}

	private static Bitmap decode(String name, BitmapFactory.Options options) {
		// Names are class-path resource paths, written without a leading slash, because a
		// ClassLoader looks them up.
		InputStream in = BitmapLoader.class.getClassLoader().getResourceAsStream(name);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
