/*
 * Forwards the integer response received in zza unchanged to the wrapped delegate's OooO0O0,
 * adding no logic of its own.
 */
package app.billing;

import com.google.android.gms.internal.play_billing.o00OOoo_2;

public final class ServiceCallbackAdapter extends com.google.android.gms.internal.play_billing.OooOO0O {
    public final o00OOoo_2 delegate;

    public ServiceCallbackAdapter(o00OOoo_2 delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void zza(int response) {
        this.delegate.OooO0O0(response);
    }
}
