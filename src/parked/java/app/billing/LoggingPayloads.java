/*
 * Builds the payloads that BillingLogSink methods accept and turns any failure while building them
 * into a logged message and a null return. truncatedExceptionInfo shortens an exception to a brief
 * text. buildBillingLogEvent assembles an o00O00o0_2 from an event code, a billing result, an
 * optional string and a broadcast action. buildSimpleLogEvent assembles an o00O0O00_2 from just an
 * int and an action.
 */
package app.billing;

import com.google.android.gms.internal.play_billing.OoooO00_2;
import com.google.android.gms.internal.play_billing.o00O00OO_2;
import com.google.android.gms.internal.play_billing.o00O00o0_2;
import com.google.android.gms.internal.play_billing.o00O00oO_2;
import com.google.android.gms.internal.play_billing.o00O0O00_2;
import com.google.android.gms.internal.play_billing.o00O0O0_2;
import com.google.android.gms.internal.play_billing.o00O0O0o_2;
import com.google.android.gms.internal.play_billing.oo0o0O0_2;
import com.google.android.gms.internal.play_billing.oo0oOO0_2;

public abstract class LoggingPayloads {

    /**
     * Holds BillingLogSink.initialValue, which computeInitialValue always sets to 0.
     */
    public static final int NO_FLAGS;

    static {
        // Reading the field initializes BillingLogSink, which registers the broadcast actions.
        NO_FLAGS = BillingLogSink.initialValue;
    }

    /**
     * Joins the simple class name, a colon and the message as processed by OooOoO_2.OooO0O0, then
     * keeps only the first 40 characters. For example, a 55-character string comes back as its
     * first 40, while a 30-character one is returned whole. A null exception, or any throwable
     * while building the string, yields null.
     */
    public static String truncatedExceptionInfo(Exception exc) {
        if (exc == null) {
            return null;
        }
        try {
            String str = exc.getClass().getSimpleName() + ":" + com.google.android.gms.internal.play_billing.OooOoO_2.OooO0O0(exc.getMessage());
            int length = str.length();
            int i = OoooO00_2.OooO00o;
            if (length > 40) {
                return str.substring(0, 40);
            }
            return str;
        } catch (Throwable th) {
            OoooO00_2.OooOOO0("BillingLogger", "Unable to get truncated exception info", th);
            return null;
        }
    }

    /**
     * Copies three values from billingResult into the inner builder. OooO0O0 is added only when it
     * is non-zero, and eventCode and str only when they are non-null. That inner builder and i go
     * into the outer builder. Any throwable, including one caused by a null billingResult or
     * action, is logged and turns into null, so callers must handle a null payload.
     */
    public static o00O00o0_2 buildBillingLogEvent(o00O0O0o_2 eventCode, int i, com.android.billingclient.api.OooO00o_2 billingResult, String str, oo0oOO0_2 billingLoggerPurchaseAction) {
        try {
            o00O0O0_2 sharedPreferences = oo0o0O0_2.OooOooo();
            sharedPreferences.OooOOOo(billingResult.OooO0OO());
            sharedPreferences.OooOOO0(billingResult.OooO00o());
            if (billingResult.OooO0O0() != 0) {
                sharedPreferences.OooOOO(billingResult.OooO0O0());
            }
            if (eventCode != null) {
                sharedPreferences.OooOOOO(eventCode);
            }
            if (str != null) {
                sharedPreferences.OooOO0O(str);
            }
            o00O00OO_2 clientInfoBuilder = o00O00o0_2.Oooo00O();
            clientInfoBuilder.OooOOO0(sharedPreferences);
            clientInfoBuilder.OooOOOo(i);
            // equals is called on the action itself, so a null action throws and ends in the
            // catch. BROADCAST_ACTION_UNSPECIFIED leaves the action field unset.
            if (!billingLoggerPurchaseAction.equals(oo0oOO0_2.BROADCAST_ACTION_UNSPECIFIED)) {
                clientInfoBuilder.OooOO0O(billingLoggerPurchaseAction);
            }
            return (o00O00o0_2) clientInfoBuilder.OooO0o();
        } catch (Throwable th) {
            OoooO00_2.OooOOO0("BillingLogger", "Unable to create logging payload", th);
            return null;
        }
    }

    /**
     * Unlike buildBillingLogEvent, this catches only Exception, so an Error thrown while building
     * propagates to the caller.
     */
    public static o00O0O00_2 buildSimpleLogEvent(int i, oo0oOO0_2 billingLoggerPurchaseAction) {
        try {
            o00O00oO_2 loggingEventBuilder = o00O0O00_2.OooOooo();
            loggingEventBuilder.OooOOOO(i);
            if (!billingLoggerPurchaseAction.equals(oo0oOO0_2.BROADCAST_ACTION_UNSPECIFIED)) {
                loggingEventBuilder.OooOO0O(billingLoggerPurchaseAction);
            }
            return (o00O0O00_2) loggingEventBuilder.OooO0o();
        } catch (Exception e) {
            OoooO00_2.OooOOO0("BillingLogger", "Unable to create logging payload", e);
            return null;
        }
    }
}
