/*
 * Writes info-level log lines under the MyConstants.SHOW_NAME tag, logging a null message as
 * "null".
 */
package com.belbero.theme.utils;

import android.util.Log;

public class MyLogUtils {
	private static final String TAG = MyConstants.SHOW_NAME;

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}
}
