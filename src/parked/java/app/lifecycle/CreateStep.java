/*
 * Queued step that passes its stored bundle to the delegate's onCreate; priority 1, the lowest,
 * means only destroy() trims it from a pending queue.
 */
package app.lifecycle;

import android.os.Bundle;

import java.util.Objects;

public final class CreateStep implements LifecycleStep {
    public final Bundle bundle;
    public final LifecycleFragment host;

    public CreateStep(LifecycleFragment host, Bundle bundle) {
        this.bundle = bundle;
        Objects.requireNonNull(host);
        this.host = host;
    }

    @Override
    public final void dispatch(LifecycleCallbacks callbacks) {
        this.host.getDelegate().onCreate(this.bundle);
    }

    @Override
    public final int getPriority() {
        return 1;
    }
}
