/*
 * Queued lifecycle step that calls onStart on the host's current delegate and ignores the
 * callbacks passed in; its priority 4 lets stop() discard it while it is pending.
 */
package app.lifecycle;

import java.util.Objects;

public final class StartStep implements LifecycleStep {
    public final LifecycleFragment host;

    public StartStep(LifecycleFragment host) {
        Objects.requireNonNull(host);
        this.host = host;
    }

    @Override
    public final void dispatch(LifecycleCallbacks callbacks) {
        this.host.getDelegate().onStart();
    }

    @Override
    public final int getPriority() {
        return 4;
    }
}
