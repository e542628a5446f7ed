/*
 * Forwards at most one result to its OooO0o0_2 callback: deliverResult calls OooO00o, then clears
 * the field so that later calls do nothing.
 */
package app.wearable;

/**
 * A basic Result Callback, that delivers a result once.
 */
public abstract class ResultDeliverer extends PendingResult {
    public com.google.android.gms.common.api.internal.OooO0o0_2 callback;

    public ResultDeliverer(com.google.android.gms.common.api.internal.OooO0o0_2 iCallback) {
        this.callback = iCallback;
    }

    public final void deliverResult(Object result) {
        com.google.android.gms.common.api.internal.OooO0o0_2 callback;
        // A null callback, whether passed in or already used, makes delivery a no-op.
        if (this.callback != null) {
            callback = this.callback;
            callback.OooO00o(result);
            this.callback = null;
        }
    }
}
