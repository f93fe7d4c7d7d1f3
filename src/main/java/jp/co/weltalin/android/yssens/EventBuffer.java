/*
 * Base for a queue of sensor events drained by a background thread. start spawns an
 * EventBufferThread that polls the shared queue, while subclasses decide how events are handled,
 * batched and sent. The volatile running and polling flags are written and read across that thread
 * and its callers.
 */
package jp.co.weltalin.android.yssens;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

abstract class EventBuffer {
    
    protected static final TimeUnit timeUnit = TimeUnit.MILLISECONDS;
    protected Thread thread = null;
    protected volatile boolean running = true;
    protected volatile boolean polling = false;
    protected BlockingQueue queue = null;
    protected SensorSettings config = null;
    
    public EventBuffer() {
        this.queue = new LinkedBlockingQueue();
        this.config = SensorSettings.getInstance();
    }
    
    /**
     * Compares the whole seconds since SensorSettings' last send time with the interval: with the
     * last send at 100 s and now at 160 s, an interval of 60 returns true.
     */
    boolean isIntervalElapsed(long intervalSeconds) {
        long now = System.currentTimeMillis() / 1000;
        return (now - SensorSettings.getInstance().getLastSentTime()) >= intervalSeconds;
    }
    
    public abstract void clear();
    public abstract void sendBatch(ArrayList queuedEvents);
    public abstract void add(SensorEvent event);
    public abstract void sendJson(JSONArray jsonArray, ArrayList queuedEvents, int status);
    public abstract void flush();
    public abstract void handleEvent(SensorEvent event);
    public abstract boolean shouldFlush();
    public abstract boolean isBusy();
    public abstract void reset();
    public void start() {
        this.thread = new Thread(new EventBufferThread(this));
        this.thread.start();
    }
}
