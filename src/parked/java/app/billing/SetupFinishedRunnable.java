/*
 * When run, passes a stored setup result to the state listener of the holder's billing client, the
 * listener being looked up only at run time.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;
import com.google.android.gms.internal.play_billing.OoooO00_2;

public final class SetupFinishedRunnable implements Runnable {

    public final ScoreReporter holder;
    public final BillingResult result;

    public SetupFinishedRunnable(ScoreReporter holder, BillingResult result) {
        this.holder = holder;
        this.result = result;
    }

    @Override
    public final void run() {
        ScoreReporter holder = this.holder;
        BillingResult result = this.result;

        try {
            BillingClientListener listener = BillingClientImpl.getStateListener(holder.billingClient);
            listener.onBillingSetupFinished(result);
        } catch (Throwable e) {
            OoooO00_2.OooOOO0("BillingClient", "Exception calling onBillingSetupFinished.", e);
        }

    }

}
