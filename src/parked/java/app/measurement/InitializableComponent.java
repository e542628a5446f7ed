/*
 * Adds a one-time initialization flag on top of BaseComponent. The constructor reports creation to
 * the owner, and either initialize path reports completion and sets the flag. A second attempt by
 * either path throws.
 */
package app.measurement;

public abstract class InitializableComponent extends BaseComponent {
    public boolean initialized;

    public InitializableComponent(ServiceInternals owner) {
        super(owner);
        owner.onComponentCreated();
    }

    public void onInitialize() {}

    public final boolean isInitialized() {
        if (initialized) {
            return true;
        }
        return false;
    }

    /**
     * Throws IllegalStateException until one of the two initialize methods has completed.
     */
    public final void checkInitialized() {
        if (!isInitialized()) {
            throw new IllegalStateException("Not initialized");
        }
    }

    /**
     * The onInitialize hook runs before the owner is notified and the flag is set, so if the hook
     * throws, the flag stays false.
     */
    public final void initialize() {
        if (initialized) {
            throw new IllegalStateException("Can't initialize twice");
        }
        onInitialize();
        owner.onComponentInitialized();
        initialized = true;
    }

    public final void initializeIfNeeded() {
        if (initialized) {
            throw new IllegalStateException("Can't initialize twice");
        }
        // Subclasses returning true report their initialization themselves.
        if (!canInitialize()) {
            this.owner.onComponentInitialized();
            this.initialized = true;
        }
    }

    public abstract boolean canInitialize();
}
