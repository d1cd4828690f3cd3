/*
 * Fixed settings shared by the theme app: request endpoints built by adding paths to one host
 * prefix, file paths for the extracted theme and its preview on external storage, and the package
 * names and intent actions used to find and reach other installed apps. Derived values are
 * computed once, when the class first loads.
 */
package com.belbero.theme.utils;

import android.os.Environment;

public class MyConstants {
	public static final boolean TEST = false;
	public static final String SHOW_NAME = "Cloud Bubble";

	public static final String HOST = "http://api.theme-service.example"
			+ "/inputapi/";
	public static final int CURRENT_THEME_ID = 26;
	/**
	 * Both endpoints are HOST plus a relative path, so changing HOST moves them together.
	 */
	public static final String JSON_URL = HOST + "theme/list";
	public static final String CHECK_VERSION_URL = HOST + "client/version";

	public static final String EXTRACT_DIR = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/funny/apk_themes";
	/**
	 * With SHOW_NAME "Cloud Bubble" this ends in "/funny/apk_themes/Cloud Bubble.mobi", keeping
	 * the space.
	 */
	public static final String EXTRACT_THEME_PATH = EXTRACT_DIR + "/"
			+ MyConstants.SHOW_NAME + ".mobi";
	public static final String EXTRACT_PREVIEW_PATH = EXTRACT_DIR + "/"
			+ MyConstants.SHOW_NAME + "_preview.png";

	public static final String APK_THEME_EXTRACT_SUCCESS = "APK_THEME_EXTRACT_SUCCESS";

	public static final String PREF_FILE_NAME = "pref";
	public static final String HITAP_PACKAGE_NAME = "com.hitap.inputmethod";
	public static final String HITAP_INDIA_PACKAGE_NAME = "com.hitap.inputmethod.indic";
	public static final String MARKET_PACKAGE_NAME = "com.android.vending";
	public static final String THEME_STORE_ACTION = "com.funny.inputmethod.action.ThemeInstall";
	public static final String NOT_ENABLE_HITAP_ACTION = "com.funny.inputmethod.service.NotificationService";
	public static final String THEME_INSTALL_SUCCESS_ACTION = "settings_theme_install_success";
	public static final String FOLLOW_OUR_FB_ID = "YOUR_FB_PAGE_ID";
	public static final String FB_PACKAGE_NAME = "com.facebook.katana";
	public static final String GOOGLE_PLAY_URL_PREFIX = "https://play.google.com/store/apps/details?id=";
}
