/*
 * Installs the real callbacks on the host, then replays the queued steps in insertion order and
 * empties both the queue and the saved state.
 */
package app.lifecycle;

import java.util.Objects;

import java.util.Iterator;

public final class QueueDispatcher implements LifecycleDispatcher {
    public final LifecycleFragment host;

    public QueueDispatcher(LifecycleFragment host) {
        Objects.requireNonNull(host);
        this.host = host;
    }

    @Override
    public final void dispatch(LifecycleCallbacks callbacks) {
        LifecycleFragment fragment = this.host;
        // This must come before the loop, since each step reads the delegate from the host rather
        // than from its argument.
        fragment.setDelegate(callbacks);
        Iterator it = fragment.getPendingSteps().iterator();
        while (it.hasNext()) {
            ((LifecycleStep) it.next()).dispatch(fragment.getDelegate());
        }
        fragment.getPendingSteps().clear();
        fragment.clearSavedState(null);
    }
}
