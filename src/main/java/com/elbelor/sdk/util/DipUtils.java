package com.elbelor.sdk.util;

import android.content.res.Resources;

public class DipUtils {
	/**
	 * Pixels to density-independent pixels at the current display density, rounded.
	 */
	public static int convertPixelToCurrentDip(int pixel) {
		float density = Resources.getSystem().getDisplayMetrics().density;
		return Math.round(pixel / density);
	}
}
