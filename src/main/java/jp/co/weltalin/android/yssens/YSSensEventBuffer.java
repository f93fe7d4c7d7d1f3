/*
 * Collects logged events for the analytics SDK and posts them to the configured beacon. add only
 * queues an event, handleEvent moves it into batch, and flush empties batch into one JSON array
 * that a blocking HTTP POST sends. flush, handleEvent and clear all lock the buffer, so an event
 * handled during a send waits until the POST has ended.
 */
package jp.co.weltalin.android.yssens;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keeps the handled events and sends them as one JSON array when the flush interval has passed.
 */
class YSSensEventBuffer extends EventBuffer {

    /**
     * Events handled since the last flush, kept in the order they were handled.
     */
    final ArrayList batch = new ArrayList();
    /**
     * True only while sendJson runs; isBusy exposes it so that callers can wait for a send to end.
     */
    private volatile boolean sending = false;

    @Override
    public void add(SensorEvent event) {
        // Does not touch batch, so the caller returns at once; the event reaches batch later,
        // which is why the launch test has to wait for it.
        queue.offer(event);
    }

    @Override
    public synchronized void handleEvent(SensorEvent event) {
        batch.add(event);
    }

    @Override
    public boolean shouldFlush() {
        // With the default interval of 10 s, a flush is due once 10 s have passed; an interval of
        // 0 makes every check due.
        return isIntervalElapsed(config.getFlushInterval());
    }

    @Override
    public synchronized void flush() {
        // An empty batch sends nothing, so no POST ever carries an empty array from here.
        if (batch.isEmpty()) {
            return;
        }
        // Copying and clearing before the send means that the events of a failed send are not kept
        // for a retry.
        ArrayList queuedEvents = new ArrayList(batch);
        batch.clear();
        sendBatch(queuedEvents);
    }

    @Override
    public void sendBatch(ArrayList queuedEvents) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (Object event : queuedEvents) {
                jsonArray.put(((SensorEvent) event).toJSON());
            }
        } catch (JSONException e) {
            // A single event that fails to convert drops the whole batch; the error is only
            // logged.
            YSmartSensorUtils.logException("YSSensEventBuffer.sendBatch", e);
            return;
        }
        sendJson(jsonArray, queuedEvents, 0);
    }

    @Override
    public void sendJson(JSONArray jsonArray, ArrayList queuedEvents, int status) {
        sending = true;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(config.beaconUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("User-Agent", YSmartSensorUtils.getUserAgent());
            // HashMap entries print as "name=value".
            connection.setRequestProperty("Cookie",
                    YSmartSensorUtils.join(YSmartSensorUtils.getCookieMap().entrySet(), ';'));
            OutputStream out = connection.getOutputStream();
            out.write(jsonArray.toString().getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            // Any 2xx counts as sent: 204 / 100 is 2, while 302 gives 3 and 500 gives 5. Only a
            // 2xx moves lastSentTime.
            if (code / 100 == 2) {
                config.lastSentTime = System.currentTimeMillis() / 1000;
                YSmartSensorUtils.logDebug("sent " + queuedEvents.size() + " events");
            } else {
                YSmartSensorUtils.logErrorDetail(ErrorCategory.NETWORK, ErrorCode.HTTP_STATUS,
                        "HTTP " + code);
            }
        } catch (IOException e) {
            // Covers a failed connect as well as a failed write or status read.
            YSmartSensorUtils.logErrorDetail(ErrorCategory.NETWORK, ErrorCode.CONNECTION,
                    String.valueOf(e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // Reset in finally so that isBusy turns false after an error too.
            sending = false;
        }
    }

    @Override
    public boolean isBusy() {
        return sending;
    }

    @Override
    public synchronized void clear() {
        queue.clear();
        batch.clear();
    }

    /**
     * Starts a new thread, so that a buffer whose thread failed takes events again.
     */
    @Override
    public void reset() {
        running = true;
        start();
    }
}
