package org.telegram.tgnet;

import org.telegram.messenger.FileLog;

/**
 * The default error handling of ResultCallback, callable from classes that implement both error
 * methods themselves: the failure is logged and otherwise dropped. The several names are the ones
 * the callers use for the same two defaults.
 */
public final class ResultCallbackDefaults {

    private ResultCallbackDefaults() {
    }

    public static void onError(ResultCallback<?> callback, TLRPC.TL_error error) {
        if (error != null) {
            FileLog.e(callback.getClass().getSimpleName() + ": server error " + error.code + " " + error.text);
        }
    }

    public static void onError(ResultCallback<?> callback, Throwable throwable) {
        if (throwable != null) {
            FileLog.e(callback.getClass().getSimpleName() + ": failed", throwable);
        }
    }

    public static void handleTlError(ResultCallback<?> callback, TLRPC.TL_error error) {
        onError(callback, error);
    }

    public static void onTlError(ResultCallback<?> callback, TLRPC.TL_error error) {
        onError(callback, error);
    }

    public static void onTLError(ResultCallback<?> callback, TLRPC.TL_error error) {
        onError(callback, error);
    }

    public static void handleThrowable(ResultCallback<?> callback, Throwable throwable) {
        onError(callback, throwable);
    }

    public static void onThrowableError(ResultCallback<?> callback, Throwable throwable) {
        onError(callback, throwable);
    }
}
