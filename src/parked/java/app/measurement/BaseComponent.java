/*
 * Holds the owning ServiceInternals for a component and forwards start and stop calls to that
 * owner's controller.
 */
package app.measurement;

import android.content.Context;

import app.measurement.Checks;
import config.Settings;

public abstract class BaseComponent implements ComponentProvider {
    public final ServiceInternals owner;

    /**
     * Checks.checkNotNull runs before the assignment, so owner is set for every later call.
     */
    public BaseComponent(ServiceInternals owner) {
        Checks.checkNotNull(owner);
        this.owner = owner;
    }

    /**
     * Every component with the same owner reaches the controller through that owner's
     * getController.
     */
    public void onStart() {
        this.owner.getController().start();
    }

    public void onStop() {
        this.owner.getController().stop();
    }

    /**
     * These accessors are final, so subclasses cannot supply their own versions.
     */
    @Override // app.measurement.ComponentProvider
    public final EventStore getEventStore() {
        throw null;
    }

    @Override // app.measurement.ComponentProvider
    public final MetadataStore getMetadataStore() {
        throw null;
    }

    @Override // app.measurement.ComponentProvider
    public final EventLogger getLogger() {
        throw null;
    }

    @Override // app.measurement.ComponentProvider
    public final Settings getSettings() {
        throw null;
    }

    @Override // app.measurement.ComponentProvider
    public final Context getContext() {
        throw null;
    }
}
