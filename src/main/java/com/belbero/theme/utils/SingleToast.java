/*
 * Shows short toasts through one shared Toast, so each new message replaces the current text
 * instead of stacking another toast. Calls from other threads, recognized by a thread name other
 * than "main", are posted to the activity's UI thread.
 */
package com.belbero.theme.utils;

import android.app.Activity;
import android.widget.Toast;

public class SingleToast {
	private static Toast mToast;

	public static void showToast(final Activity activity, final String text) {
		if (Thread.currentThread().getName().equals("main")) {
			show(activity, text);
		} else {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					show(activity, text);
				}
			});
		}
	}

	private static void show(Activity activity, String text) {
		// Created from the first activity passed; later calls reuse it and only change its text.
		if (mToast == null) {
			mToast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(text);
		}
		mToast.show();
	}

	public static void showToast(Activity activity, int resId) {
		showToast(activity, activity.getString(resId));
	}

	public static void cancel() {
		if (mToast != null)
			mToast.cancel();
	}
}
