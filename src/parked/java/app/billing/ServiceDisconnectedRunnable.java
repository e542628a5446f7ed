/*
 * When run, tells the state listener of the holder's billing client that the service disconnected.
 */
package app.billing;

import com.google.android.gms.internal.play_billing.OoooO00_2;

public final class ServiceDisconnectedRunnable implements Runnable {

    public final ScoreReporter holder;

    public ServiceDisconnectedRunnable(ScoreReporter holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        ScoreReporter holder = this.holder;

        try {
            BillingClientListener listener = BillingClientImpl.getStateListener(holder.billingClient);
            listener.onBillingServiceDisconnected();
        } catch (Throwable e) {
            OoooO00_2.OooOOO0("BillingClient", "Exception calling onBillingServiceDisconnected.", e);
        }

    }

}
