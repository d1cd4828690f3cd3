/*
 * Static helpers that query the device and installed apps, or start a few outside actions. Package
 * checks scan the whole installed-package list. Input-method checks either read the enabled list
 * or split the secure default-input-method setting at "/" to get its package part. Screen helpers
 * choose width or height by orientation. The rest hash text, convert between dp and px, open a
 * Play Store page, and broadcast launcher requests that add or remove this app's home-screen
 * shortcut. None of them keep state between calls.
 */
package com.belbero.theme.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.belbero.theme.cloudbubble.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MyUtils {

	/**
	 * Takes a SHA digest of each signing certificate of this app and logs it Base64-encoded. Any
	 * exception ends the work with no output.
	 */
	public static void getKeyHash(Context ctx) {
		try {
			PackageInfo info = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				MyLogUtils.i("keyhash:"
						+ Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 判断sdcard是否安装
	 * 
	 * @return true表示sdcard已安装，false表示未安装
	 */
	public static boolean isSdcardAvailable() {
		// Only the read-write mounted state counts; a read-only card gives false.
		return Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState());
	}

	/**
	 * Scans every installed package for an exact, case-sensitive name match and stops at the first
	 * hit.
	 */
	public static boolean checkIsInstalled(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> pinfo = pm.getInstalledPackages(0);
		boolean isInstalled = false;
		for (PackageInfo info : pinfo) {
			if (info.packageName.equals(packageName)) {
				isInstalled = true;
				break;
			}
		}
		return isInstalled;
	}

	public static List<String> getHitapPackageNames(Context context) {
		PackageManager pm = context.getPackageManager();
		List<String> hitapPackageNames = new ArrayList<String>();
		List<PackageInfo> pinfo = pm.getInstalledPackages(0);
		for (PackageInfo info : pinfo) {
			// This is a prefix match, so both HITAP_PACKAGE_NAME and HITAP_INDIA_PACKAGE_NAME (the
			// same name plus ".indic") are collected. The result is an empty list when nothing
			// matches.
			if (info.packageName
					.startsWith(MyConstants.HITAP_PACKAGE_NAME)) {
				hitapPackageNames.add(info.packageName);
			}
		}
		return hitapPackageNames;
	}

	public static boolean checkIsRunning(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> pinfo = am
				.getRunningAppProcesses();
		boolean isRunning = false;
		for (ActivityManager.RunningAppProcessInfo info : pinfo) {
			// Compares process names, so a process named "pkg:remote" does not count as the
			// package "pkg" running.
			if (info.processName.equals(packageName)) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	/**
	 * 判断横竖屏，得到的分辨率正确值
	 */
	public static int getSysResolution(Context context) {
		int temp = 0;
		Configuration conf = context.getResources().getConfiguration();
		DisplayMetrics disMetrics = context.getResources().getDisplayMetrics();
		// This returns the shorter side in either orientation. On a 1080x1920 screen it gives 1080
		// in portrait (width) and 1080 in landscape (height).
		if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			temp = disMetrics.heightPixels;
		} else {
			temp = disMetrics.widthPixels;
		}
		return temp;
	}

	/**
	 * 判断横竖屏，得到的分辨率正确值
	 */
	public static int getSysHeight(Context context) {
		int temp = 0;
		Configuration conf = context.getResources().getConfiguration();
		DisplayMetrics disMetrics = context.getResources().getDisplayMetrics();
		// This is the mirror of getSysResolution and gives the longer side, 1920 on that same
		// screen, in either orientation.
		if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			temp = disMetrics.widthPixels;

		} else {
			temp = disMetrics.heightPixels;
		}
		return temp;
	}

	/*
	 * MD5摘要
	 */
	public static String MD5(String msg) {
		String result = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] md5 = md.digest(msg.getBytes());
			StringBuilder sb = new StringBuilder();

			for (byte b : md5) {
				// b & 0xff maps the signed byte to 0..255, and one-digit values get a leading "0".
				// So -1 gives "ff", 10 gives "0a", and the result is 32 lowercase hex characters.
				// It is null only if MD5 is unavailable.
				String tmp = Integer.toHexString(b & 0xff);
				if (tmp.length() == 1) {
					sb.append("0" + tmp);
				} else {
					sb.append(tmp);
				}
			}
			result = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values to the nearest pixel: 3dp at density
		// 1.5 is 4.5 + 0.5 = 5.0, which gives 5.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// The same rounding applies: 5px at density 1.5 is 3.33 + 0.5 = 3.83, which gives 3.
		return (int) (pxValue / scale + 0.5f);
	}

	public static int getVersionCode(Context context, String packageName) {
		// Stays -1 when packageName is null or empty, or when no such package is installed.
		int versionCode = -1;
		try {
			if (!TextUtils.isEmpty(packageName)) {
				PackageInfo packInfo = context.getPackageManager()
						.getPackageInfo(packageName, 0);
				versionCode = packInfo.versionCode;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public static boolean checkIsActivate(Context context) {
		InputMethodManager imManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		List<InputMethodInfo> imlist = imManager.getEnabledInputMethodList();
		if (imlist != null) {
			for (InputMethodInfo imInfo : imlist) {
				// Exact equality, so only HITAP_PACKAGE_NAME itself counts; the ".indic" package
				// does not.
				if (imInfo.getPackageName().equals(
						MyConstants.HITAP_PACKAGE_NAME)) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean checkIsDefaultInputMethod(Context context) {
		return checkIsDefaultInputMethod(context,
				MyConstants.HITAP_PACKAGE_NAME);
	}

	public static boolean checkIsDefaultInputMethod(Context context,
			String packageName) {
		String info = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.DEFAULT_INPUT_METHOD);
		// The setting holds "package/class", e.g. "pkg/.Service" splits into "pkg" and ".Service";
		// element 0 is the package compared below.
		String array[] = info.split("/");
		if (array.length > 0) {
			String tmp = array[0];
			if (tmp.equals(packageName)) {
				return true;
			}
		}
		return false;
	}

	public static String getDefaultInputMethod(Context context) {
		String info = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.DEFAULT_INPUT_METHOD);
		String array[] = info.split("/");
		// This is the same package part that checkIsDefaultInputMethod compares.
		return array[0];
	}

	public static String getCountryIso(Context context) {
		TelephonyManager telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String country = telManager.getSimCountryIso();// 获取SIM卡iso
		// 获取地区
		if (TextUtils.isEmpty(country)) {
			// Falls back to the locale's country when the SIM gives null or empty. The SIM value
			// is lowercase and the locale value uppercase, so the case depends on which source
			// answered.
			country = Locale.getDefault().getCountry();
		}
		return country;
	}

	public static boolean goGoogleplay(Context context, String packageName) {
		// Acts only when the Play Store package is installed, and returns false with no action
		// otherwise. setPackage keeps other apps from handling the market URI. NEW_TASK lets a
		// non-activity context start it. An empty packageName opens this app's own page.
		if (checkIsInstalled(context, MyConstants.MARKET_PACKAGE_NAME)) {
			String query = TextUtils.isEmpty(packageName) ? context
					.getPackageName() : packageName;
			Uri uri = Uri.parse("market://details?id=" + query);
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			goToMarket.setPackage(MyConstants.MARKET_PACKAGE_NAME);
			goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(goToMarket);

			return true;
		} else {
			return false;
		}
	}

	/**
	 * 创建快捷方式
	 */
	public static void createShortcut(Context context) {
		// 创建快捷方式的Intent
		Intent intent = new Intent();
		intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		// 快捷方式的标题
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, MyConstants.SHOW_NAME);
		// 快捷方式的图标
		Parcelable icon = Intent.ShortcutIconResource.fromContext(context,
				R.drawable.logo);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		// 需要启动的应用的Intent // 每个APK启动主类的信息
		Intent doIntent = context.getPackageManager()
				.getLaunchIntentForPackage(context.getPackageName());
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, doIntent);
		// 不允许重复创建
		intent.putExtra("duplicate", false);
		context.sendBroadcast(intent); // 发送广播
	}

	/**
	 * 删除快捷方式
	 */
	public static void delShortcut(Context context) {
		Intent intent = new Intent();
		// Sends the same SHOW_NAME title and launch intent as createShortcut, so a change to one
		// method must be made in both.
		intent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
		// 快捷方式标题
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, MyConstants.SHOW_NAME);
		// 快捷方式所在activity信息
		Intent doIntent = context.getPackageManager()
				.getLaunchIntentForPackage(context.getPackageName());
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, doIntent);
		context.sendBroadcast(intent);
	}
}
