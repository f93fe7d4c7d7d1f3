package jp.co.weltalin.android.yssens;

enum EventType {
    /** Only wakes the buffer's thread up. */
    DUMMY,
    /** An event logged through YSmartSensor.logEvent. */
    EVENT
}
