/*
 * Receives the real callbacks once they exist, so queued events can be flushed.
 */
package app.lifecycle;

public interface LifecycleDispatcher {
    void dispatch(LifecycleCallbacks lifecycleCallbacks);
}
