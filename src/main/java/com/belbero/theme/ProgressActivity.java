package com.belbero.theme;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.belbero.theme.cloudbubble.R;

/**
 * The progress screen shown while the theme is extracted, closed by the broadcast that the
 * extraction sends when it ends.
 */
public class ProgressActivity extends Activity {

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progress_layout);
		IntentFilter filter = new IntentFilter();
		filter.addAction(getPackageName() + ".THEME_EXTRACT_SUCCESS");
		filter.addAction(getPackageName() + ".THEME_EXTRACT_FAILURE");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
