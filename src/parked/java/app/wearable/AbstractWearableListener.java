package app.wearable;

/**
 * Stub for WearableListener.
 */
public abstract class AbstractWearableListener extends WearableListenerStub {
}
