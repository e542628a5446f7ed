/*
 * Timer task whose every run flushes the pending inserts of the MediaQueue it was built with.
 */
package cast.media2;

import java.util.TimerTask;

/**
 * {@link TimerTask} that flushes the pending inserts of a {@link MediaQueue}.
 */
public final class CastTimerTask extends TimerTask {
    public final MediaQueue controller;

    public CastTimerTask(MediaQueue controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        // This runs on the Timer's own thread.
        MediaQueue.flushPendingInserts(this.controller);
    }
}
