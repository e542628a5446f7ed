/*
 * A deferred lifecycle call plus the stage order used for trimming.
 */
package app.lifecycle;

public interface LifecycleStep {
    void dispatch(LifecycleCallbacks lifecycleCallbacks);

    int getPriority();
}
