/*
 * Sets up process-wide services when the app starts: it initializes the Facebook SDK, installs a
 * crash logger on the thread running onCreate, and recreates the launcher shortcut whenever the
 * installed version code differs from the one stored in preferences. The crash logger writes the
 * Build fields and the stack trace to a file in EXTRACT_DIR, then kills the process.
 */
package com.belbero.theme;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Build;

import com.facebook.FacebookSdk;
import com.belbero.theme.utils.MyConstants;
import com.belbero.theme.utils.MyUtils;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class MyApplication extends Application{
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		/*
		 * Facebook share function
		 */
		FacebookSdk.sdkInitialize(getApplicationContext());
		
		// Only the thread running onCreate gets this handler; crashes on other threads are not
		// logged here.
		Thread.currentThread().setUncaughtExceptionHandler(new MyUncaughtExceptionHandler());
		
		//delete old shortcut and create new shortcut when the version code changes
		SharedPreferences sp = getSharedPreferences(MyConstants.PREF_FILE_NAME, MODE_PRIVATE);
		int curVersionCode = MyUtils.getVersionCode(this, getPackageName());
		int oldVersionCode = sp.getInt("version_code", 0);
		// The stored code defaults to 0, so a first launch also recreates the shortcut unless the
		// version code is itself 0.
		if (curVersionCode!=oldVersionCode) {
			MyUtils.delShortcut(getApplicationContext());
			MyUtils.createShortcut(getApplicationContext());
			sp.edit().putInt("version_code", curVersionCode).commit();
		}
	}
	
	private class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler{
		
		@SuppressLint("NewApi") @Override
		public void uncaughtException(Thread thread, Throwable ex) {
			try {
				File dir = new File(MyConstants.EXTRACT_DIR);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// Each crash overwrites the same file, so only the latest crash is kept.
				File errorlogFile = new File(dir, "error_log_theme_" + MyConstants.SHOW_NAME + ".txt");
				PrintStream ps = new PrintStream(errorlogFile);
				
				// Each static field is printed as name:value, then a separator line, then the
				// stack trace.
				Field[] fields = Build.class.getFields();
				for (Field field : fields) {
					// Build's values are its static fields; Robolectric, the host here, adds an instance one.
					if (!Modifier.isStatic(field.getModifiers())) {
						continue;
					}
					String name = field.getName();
					Object value = field.get(null);
					ps.println(name+":"+value);
				}
				
				
				ps.println("----------");
				ex.printStackTrace(ps);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The process ends even when the log can't be written.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
	}

}
