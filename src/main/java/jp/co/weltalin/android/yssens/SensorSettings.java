package jp.co.weltalin.android.yssens;

import android.content.Context;

/**
 * The SDK's settings, one for the process; YSmartSensor.setup fills them in.
 */
public class SensorSettings {

    private static SensorSettings instance = null;

    /** The application context. */
    public Context context = null;
    String beaconUrl = null;
    boolean loggingEnabled = false;
    /** Seconds between two sent batches. */
    long flushInterval = 10;
    /** When set, the buffer's thread asks for a flush through requestFlush instead of sending. */
    boolean flushDelegated = false;
    /** Seconds; set when a batch is sent. */
    volatile long lastSentTime = 0;

    public static synchronized SensorSettings getInstance() {
        if (instance == null) {
            instance = new SensorSettings();
        }
        return instance;
    }

    boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    long getFlushInterval() {
        return flushInterval;
    }

    boolean isFlushDelegated() {
        return flushDelegated;
    }

    /**
     * Flushes the buffer off its own thread.
     */
    void requestFlush() {
        final YSmartSensor ysens = YSmartSensor.getInstance();
        if (ysens != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ysens.buffer.flush();
                }
            }).start();
        }
    }

    public long getLastSentTime() {
        return lastSentTime;
    }
}
