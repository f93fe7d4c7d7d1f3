/*
 * Holds one event's string pairs; _put replaces any earlier value stored under the same key.
 */
package jp.co.weltalin.android.yssens;

import java.util.HashMap;

/**
 * An event's key/value pairs.
 */
public class YSSensPageParams {

    final HashMap<String, String> values = new HashMap<String, String>();

    public void _put(String key, String value) {
        values.put(key, value);
    }
}
