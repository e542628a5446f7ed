/*
 * Declares the logging operations that BillingEventLogger implements. They take built payloads
 * (client info, events, details, setup or local info), some with an extra int, a long and a
 * boolean. Its static fields run code when the interface is initialized: initialValue becomes 0
 * and registered triggers registerBroadcastActions.
 */
package app.billing;

import com.google.android.gms.internal.play_billing.o00O00o0_2;
import com.google.android.gms.internal.play_billing.o00O0O00_2;
import com.google.android.gms.internal.play_billing.o00O0OOo_2;
import com.google.android.gms.internal.play_billing.o00OOO00_2;
import com.google.android.gms.internal.play_billing.o00OOO_2;
import com.google.android.gms.internal.play_billing.oo0oOO0_2;

public interface BillingLogSink {

    /**
     * initialValue comes from a method call, not a literal, so it is not a compile-time constant.
     * Reading it, as LoggingPayloads does, therefore initializes the interface, and
     * registerBroadcastActions runs as part of that.
     */
    int initialValue = computeInitialValue();

    static int computeInitialValue() {
        return 0;
    }

    boolean registered = registerBroadcastActions();

    // Registers the billing broadcast intent actions with their logging counterparts.
    static boolean registerBroadcastActions() {
        // Pairs three intent action strings with their oo0oOO0_2 values in a single call. The
        // returned true only gives the registered field a value to hold.
        com.google.android.gms.internal.play_billing.Oooo0o_2.OooO0Oo("com.android.vending.billing.PURCHASES_UPDATED", oo0oOO0_2.PURCHASES_UPDATED_ACTION, "com.android.vending.billing.LOCAL_BROADCAST_PURCHASES_UPDATED", oo0oOO0_2.LOCAL_PURCHASES_UPDATED_ACTION, "com.android.vending.billing.ALTERNATIVE_BILLING", oo0oOO0_2.ALTERNATIVE_BILLING_ACTION);
        return true;
    }

    /**
     * In BillingEventLogger the int is kept in the stored log context, while a non-zero long
     * applies only to the one transmission it is sent with.
     */
    void logPurchaseFlow(o00O00o0_2 clientInfo, int i, long j, boolean requiresServerSideSignature);

    void logSingle(o00O00o0_2 clientInfo);

    void logTimed(o00O00o0_2 clientInfo, long j, boolean requiresServerSideSignature);

    void logCounted(o00O00o0_2 clientInfo, int i, long j);

    void logWithCount(o00O0O00_2 billingEvent,  int flags);

    void logDetails(o00O0OOo_2 logDetails);

    void logSetup(o00OOO00_2 setupInfo);

    void logTimedEvent(o00O0O00_2 billingEvent, long j, boolean requiresServerSideSignature);

    void logEvent(o00O0O00_2 billingEvent);

    void logLocal(o00OOO_2 localInfo);

    void logFlag(o00O00o0_2 clientInfo, int flag);
}
