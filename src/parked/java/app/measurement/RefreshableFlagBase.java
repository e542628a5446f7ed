/*
 * Base component that requires a non-null MeasurementContext; its final refresh() just forwards to
 * onStop() on the owner's logger.
 */
package app.measurement;

import common.Preconditions;

public abstract class RefreshableFlagBase extends BaseComponent implements ComponentProvider {
    public RefreshableFlagBase(MeasurementContext context) {
        super(context);
        Preconditions.checkNotNull(context);
    }

    @Override
    public final void refresh() {
        this.owner.getLogger().onStop();
    }
}
