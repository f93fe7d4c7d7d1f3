/*
 * Reopens MainActivity when the screen turns on, provided enough time has passed since the stored
 * app start time, and stops HomePackService at the same moment. The receiver is registered at
 * runtime through registerReceiver and must be unregistered with the same instance.
 */
package jp.co.weltalin.android.buzzhome.theme.osomatsusan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.quabevik.homepack.lib.common.PreferenceManager;

public class YHomepackReceiver extends BroadcastReceiver {

	/**
	 * Fifteen minutes in milliseconds: 15 × 60 × 1000 = 900000.
	 */
	public static final long REOPEN_INTERVAL_MS = 15 * 60 * 1000;

	public static interface Listener {
	}

	public void registerReceiver(Context context, Listener listener) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		context.registerReceiver(this, intentFilter);
	}

	public void unregisterReceiver(Context context) {
		context.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		PreferenceManager preferenceManager = new PreferenceManager(context,
				context.getPackageName());
		// With a stored start of 0, a screen-on at 900000 ms does nothing, while one at 900001 ms
		// opens the activity.
		long timeNow = System.currentTimeMillis();
		long timeStart = preferenceManager.getPreferenceStartAppTime();
		// Opens the main activity on screen-on only after more than REOPEN_INTERVAL_MS has passed
		// since the stored start time.
		if (timeNow > timeStart + REOPEN_INTERVAL_MS) {
			onStartMainActivity(context);
		}
	}

	public void onStartMainActivity(Context context) {
		Intent main = new Intent(context, MainActivity.class);
		main.putExtra("action_screenon", true);
		// NEW_TASK is required to start an activity from a non-activity context such as this
		// receiver's; CLEAR_TOP brings an existing instance forward instead of stacking a new one.
		main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(main);

		Intent iService = new Intent(context, HomePackService.class);
		context.stopService(iService);
	}
}
