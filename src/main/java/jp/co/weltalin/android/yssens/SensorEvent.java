/*
 * One logged event, fixed at creation with its type, name, space id and params, and stamped with
 * the current time in whole seconds, so 2999 ms gives 2. toJSON turns it into one element of a
 * beacon body.
 */
package jp.co.weltalin.android.yssens;

import org.json.JSONException;
import org.json.JSONObject;

class SensorEvent {
    final EventType type;
    final String name;
    final long spaceId;
    final YSSensPageParams params;
    /** Seconds. */
    final long time;

    SensorEvent(EventType type, String name, long spaceId, YSSensPageParams params) {
        this.type = type;
        this.name = name;
        this.spaceId = spaceId;
        this.params = params;
        this.time = System.currentTimeMillis() / 1000;
    }

    /**
     * What a beacon carries of this event.
     */
    JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", name);
        json.put("space_id", spaceId);
        json.put("time", time);
        // params is only read here, when the batch is sent, so pairs put after logEvent are sent
        // as well.
        json.put("params", new JSONObject(params.values));
        return json;
    }
}
