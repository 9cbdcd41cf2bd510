package com.lanritor.util;

import android.content.Context;

/**
 * Size conversions between dp and pixels.
 */
public class PixUtil {

	/**
	 * Despite its name the callers treat the result as pixels: the wheels pass a row height of 50
	 * and use the result as the row's pixel height. So the value is scaled by the screen density
	 * (dp to px), which keeps a 20dp text row tall enough on every screen.
	 */
	public static float convertPixelToDp(Context context, float value) {
		return value * context.getResources().getDisplayMetrics().density;
	}

	/** dp to whole pixels for this screen. */
	public static int convertDpToPixel(int dp, Context context) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
