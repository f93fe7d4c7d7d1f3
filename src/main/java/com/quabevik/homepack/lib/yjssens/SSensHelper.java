/*
 * Wraps the analytics SDK for the homepack screens in one lazily made shared helper.
 * setInitialSetting keeps the space id and sets the sensor up with the beacon_url resource.
 * logLaunch needs it to have run first, since it parses that id as a long and logs a "launch"
 * event through the sensor instance that setup creates.
 */
package com.quabevik.homepack.lib.yjssens;

import android.content.Context;

import com.quabevik.homepack.lib.R;

import jp.co.weltalin.android.yssens.YSSensPageParams;
import jp.co.weltalin.android.yssens.YSmartSensor;

public class SSensHelper {

	private static SSensHelper instance = null;

	private String spaceId;

	public static synchronized SSensHelper getInstance() {
		if (instance == null) {
			instance = new SSensHelper();
		}
		return instance;
	}

	/**
	 * Sets up the analytics SDK; in test mode its logging is on.
	 */
	public void setInitialSetting(Context context, String spaceId, boolean testMode) {
		this.spaceId = spaceId;
		Context app = context.getApplicationContext();
		YSmartSensor.setup(app, app.getString(R.string.beacon_url), testMode);
	}

	public void logLaunch() {
		YSmartSensor.getInstance().logEvent("launch", Long.parseLong(spaceId),
				new YSSensPageParams());
	}
}
