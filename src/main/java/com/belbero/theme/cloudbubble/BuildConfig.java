package com.belbero.theme.cloudbubble;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
