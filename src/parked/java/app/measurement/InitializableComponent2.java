/*
 * Base for components that are initialized exactly once: construction registers with the context,
 * initialize runs the subclass hook, and checkInitialized guards later use.
 */
package app.measurement;

public abstract class InitializableComponent2 extends BaseComponent2 {
    public boolean initialized;

    public InitializableComponent2(AppContext appContext) {
        super(appContext);
        context.registerComponent();
    }

    public final boolean isInitialized() {
        return this.initialized;
    }

    public final void checkInitialized() {
        if (!isInitialized()) {
            throw new IllegalStateException("Not initialized");
        }
    }

    public final void initialize() {
        if (!this.initialized) {
            // If onInitialize throws, the flag stays false and the context is not marked, so
            // initialize can be tried again.
            onInitialize();
            context.markComponentInitialized();
            this.initialized = true;
            return;
        }
        throw new IllegalStateException("Can't initialize twice");
    }

    public abstract boolean onInitialize();
}
