/*
 * Ties an API call to com.google.android.gms.wearable.OooO0OO_2.OooO0o and the given client, and
 * forwards each delivered result to the base class's OooOO0 after a cast to OooOO0O.
 */
package app.wearable;

/**
 * API call that hands delivered results on to its base class.
 */
public abstract class WearableApiResultCallback extends com.google.android.gms.common.api.internal.OooO0Oo_2 {

    public WearableApiResultCallback(com.google.android.gms.common.api.OooO0o0_2 client) {
        super(com.google.android.gms.wearable.OooO0OO_2.OooO0o, client);
    }

    @Override
    public final void OooO00o(Object result) {
        super.OooOO0((com.google.android.gms.common.api.OooOO0O) result);
    }
}
