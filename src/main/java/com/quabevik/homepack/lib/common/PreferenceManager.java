package com.quabevik.homepack.lib.common;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {

	private static final String KEY_START_APP_TIME = "start_app_time";

	private final SharedPreferences preferences;

	public PreferenceManager(Context context, String name) {
		preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * The time the homepack screen was last created, in ms; 0 when none is kept.
	 */
	public long getPreferenceStartAppTime() {
		return preferences.getLong(KEY_START_APP_TIME, 0);
	}

	public void setPreferenceStartAppTime(long time) {
		preferences.edit().putLong(KEY_START_APP_TIME, time).apply();
	}
}
