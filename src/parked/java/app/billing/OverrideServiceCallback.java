/*
 * Receives the outcome of an asynchronous call to the billing override service through the two
 * o00oO0O_2 callback methods. A failure arrives in OooO00o: it reports a timeout or exception
 * event through MusicSession.reportFailure, logs the throwable, then runs fallback. A result
 * arrives in zzb as an Integer: if MusicSession.isSuccessCode accepts it, MusicSession.fetchResult
 * turns it into a billing result for requestType and successCallback receives that; any other code
 * runs fallback.
 */
package app.billing;

import androidx.core.util.Consumer;

import com.google.android.gms.internal.play_billing.OoooO00_2;
import com.google.android.gms.internal.play_billing.o00O0O0o_2;
import com.google.android.gms.internal.play_billing.o00oO0O_2;

import java.util.concurrent.TimeoutException;

public final class OverrideServiceCallback implements o00oO0O_2 {
    public final int requestType;
    public final Consumer successCallback;
    public final Runnable fallback;
    public final MusicSession billingService;

    public OverrideServiceCallback(MusicSession billingService, int requestType, Consumer successCallback, Runnable fallback) {
        this.requestType = requestType;
        this.successCallback = successCallback;
        this.fallback = fallback;
        // getClass() throws NullPointerException when billingService is null, so a null service
        // fails here at construction rather than later inside a callback.
        billingService.getClass();
        this.billingService = billingService;
    }

    @Override
    public final void OooO00o(Throwable th) {
        // The TimeoutException check only picks the event code and the log message; both branches
        // pass the same 28 and the same result constant, and both end in fallback.
        if (th instanceof TimeoutException) {
            MusicSession.reportFailure(
                    this.billingService,
                    o00O0O0o_2.BILLING_OVERRIDE_SERVICE_CALL_TIMEOUT,
                    28,
                    com.android.billingclient.api.OooO0O0_2.Oooo000
            );

            String str = "BillingClientTesting";
            OoooO00_2.OooOOO0(
                    str,
                    "Asynchronous call to Billing Override Service timed out.",
                    th
            );
        } else {
            MusicSession.reportFailure(
                    this.billingService,
                    o00O0O0o_2.BILLING_OVERRIDE_SERVICE_CALL_EXCEPTION,
                    28,
                    com.android.billingclient.api.OooO0O0_2.Oooo000
            );

            String str2 = "BillingClientTesting";
            OoooO00_2.OooOOO0(
                    str2,
                    "An error occurred while retrieving billing override.",
                    th
            );
        }
        this.fallback.run();
    }

    @Override
    public final void zzb(Object obj) {
        // The result arrives as Object; the cast throws ClassCastException if anything other than
        // an Integer is delivered.
        int i = (Integer) obj;
        MusicSession musicSession = this.billingService;
        if (MusicSession.isSuccessCode(musicSession, i)) {
            // The request type fixed at construction is used here, so a given callback instance
            // only ever produces results for that one request type.
            com.android.billingclient.api.OooO00o_2 billingResult = MusicSession.fetchResult(musicSession, this.requestType, (Integer) obj);
            this.successCallback.accept(billingResult);
        } else {
            this.fallback.run();
        }
    }
}
