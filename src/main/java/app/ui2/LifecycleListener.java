package app.ui2;

/**
 * Callback pair that marks when an operation starts and when it ends.
 */
public interface LifecycleListener {
    void onStart();

    void onEnd();
}
