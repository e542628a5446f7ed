/*
 * Queued step that calls onResume on the host's delegate; priority 5, the highest, so pause, stop
 * or destroy all discard it.
 */
package app.lifecycle;

import java.util.Objects;

public final class ResumeStep implements LifecycleStep {
    public final LifecycleFragment host;

    public ResumeStep(LifecycleFragment host) {
        Objects.requireNonNull(host);
        this.host = host;
    }

    @Override
    public final void dispatch(LifecycleCallbacks callbacks) {
        this.host.getDelegate().onResume();
    }

    @Override
    public final int getPriority() {
        return 5;
    }
}
