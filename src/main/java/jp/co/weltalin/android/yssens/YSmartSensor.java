/*
 * Entry point of the analytics SDK. setup fills the shared SensorSettings and, once per process,
 * makes the single YSSensEventBuffer and starts it. logEvent then wraps each call in an EVENT
 * SensorEvent and hands it to that buffer.
 */
package jp.co.weltalin.android.yssens;

import android.content.Context;

public class YSmartSensor {

    /**
     * The analytics test expects the User-Agent header to end with this version.
     */
    private static final String SDK_VERSION = "1.0.0";

    private static YSmartSensor instance = null;

    final EventBuffer buffer;

    private YSmartSensor(EventBuffer buffer) {
        this.buffer = buffer;
    }

    /**
     * Null until setup has run.
     */
    public static YSmartSensor getInstance() {
        return instance;
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * Puts the settings in place; the first call also creates the buffer and starts its thread.
     */
    public static synchronized YSmartSensor setup(Context context, String beaconUrl,
            boolean loggingEnabled) {
        SensorSettings settings = SensorSettings.getInstance();
        settings.context = context;
        settings.beaconUrl = beaconUrl;
        settings.loggingEnabled = loggingEnabled;
        // Later calls only replace the settings; the first buffer and its thread stay.
        if (instance == null) {
            instance = new YSmartSensor(new YSSensEventBuffer());
            instance.buffer.start();
        }
        return instance;
    }

    public void logEvent(String name, long spaceId, YSSensPageParams params) {
        // The event's time is taken here, at logging, not at send.
        buffer.add(new SensorEvent(EventType.EVENT, name, spaceId, params));
    }
}
