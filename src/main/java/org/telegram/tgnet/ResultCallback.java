package org.telegram.tgnet;

/**
 * The result of an operation: a value, a thrown failure or a server error. Both error methods
 * default to ResultCallbackDefaults (they log).
 */
public interface ResultCallback<T> {

    void onComplete(T result);

    default void onError(TLRPC.TL_error error) {
        ResultCallbackDefaults.onError(this, error);
    }

    default void onError(Throwable throwable) {
        ResultCallbackDefaults.onError(this, throwable);
    }
}
