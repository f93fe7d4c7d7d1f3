/*
 * Loop run on each buffer's background thread. It waits on the owner's queue for up to the flush
 * interval and passes each real event to handleEvent. It then flushes directly, or asks
 * SensorSettings to flush when flushing is delegated. It stops when running turns false or on any
 * Throwable, in which case the owner is cleared and reset.
 */
package jp.co.weltalin.android.yssens;

class EventBufferThread implements Runnable {
    private long intervalSeconds;
    final EventBuffer owner;
    EventBufferThread(EventBuffer owner) {
        this.owner = owner;
        // The interval is read once here, so a later change affects only threads created
        // afterwards.
        this.intervalSeconds = this.owner.config.getFlushInterval();
    }
    
    @Override
    public void run() {
        try {
            SensorEvent event = null;
            while (this.owner.running) {
                this.owner.polling = true;
                try {
                    // The timeout is the interval in milliseconds, raised to 1000 when below one
                    // second; a timeout yields null and the loop polls again.
                    event = (SensorEvent)this.owner.queue.poll(this.intervalSeconds < 1 ? 1000 : this.intervalSeconds * 1000, EventBuffer.timeUnit);
                }
                catch (Exception e) {
                    YSmartSensorUtils.logError(YSmartSensorUtils.getStackTrace(e));
                }
                if(event != null) {
                    // Dummy events only wake the thread up
                    if(event.type == EventType.DUMMY) {
                        continue;
                    }
                    this.owner.handleEvent(event);
                    // In delegated mode a flush is requested once the interval has elapsed, even
                    // when shouldFlush returns false.
                    if(this.owner.config.isFlushDelegated() && this.owner.isIntervalElapsed(this.intervalSeconds)) {
                        this.owner.config.requestFlush();
                    }
                    if(this.owner.shouldFlush()) {
                        if(this.owner.config.isFlushDelegated()) {
                            this.owner.config.requestFlush();
                        } else {
                            this.owner.flush();
                        }
                    }
                }
            }
        }
        catch (Throwable t) {
            YSmartSensorUtils.logException("YSSensEventBuffer.startQueueThread.thread.run", t);
            this.owner.clear();
            this.owner.reset();
        }
        // Cleared on both normal and error exit, so callers can see the thread is no longer
        // waiting.
        this.owner.polling = false;
    }
}
