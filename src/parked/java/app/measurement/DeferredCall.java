/*
 * Packages one dispatcher call with its tag and delay fixed at construction, so it can be run
 * later as a Runnable.
 */
package app.measurement;

import java.util.Objects;

public final class DeferredCall implements Runnable {

    public final String tag;
    public final long delayMillis;
    public final EventDispatcher dispatcher;

    public DeferredCall(EventDispatcher eventDispatcher, String tag, long delayMillis) {
        this.tag = tag;
        this.delayMillis = delayMillis;
        // Only the dispatcher is null-checked; the tag may be null.
        Objects.requireNonNull(eventDispatcher);
        this.dispatcher = eventDispatcher;
    }

    @Override
    public final void run() {
        dispatcher.dispatch(this.tag, this.delayMillis);
    }
}
