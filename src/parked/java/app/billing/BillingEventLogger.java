/*
 * Implements BillingLogSink by wrapping each payload, together with a log context, in an
 * o00OO0o0_2 transmission that goes to a BillingTransport. The only mutable state is
 * currentLogContext. logPurchaseFlow, logCounted, logWithCount and logFlag replace it with a
 * rebuilt copy that has their int set, so that value carries into every later call. A non-zero
 * long, by contrast, goes only into a per-call copy. Client-info payloads go through
 * dispatchPayload and events through dispatchEvent, while details, setup and local info build
 * their transmission inline. Every method catches Throwable and logs it, so a logging failure does
 * not reach the caller.
 */
package app.billing;

import android.content.Context;

import com.google.android.gms.internal.play_billing.OoooO00_2;
import com.google.android.gms.internal.play_billing.o00O00OO_2;
import com.google.android.gms.internal.play_billing.o00O00o0_2;
import com.google.android.gms.internal.play_billing.o00O00oO_2;
import com.google.android.gms.internal.play_billing.o00O0O00_2;
import com.google.android.gms.internal.play_billing.o00O0OOo_2;
import com.google.android.gms.internal.play_billing.o00O0o0O_2;
import com.google.android.gms.internal.play_billing.o00OO0O_2;
import com.google.android.gms.internal.play_billing.o00OO0o0_2;
import com.google.android.gms.internal.play_billing.o00OOO00_2;
import com.google.android.gms.internal.play_billing.o00OOO_2;
import com.google.android.gms.internal.play_billing.o00O_2;
import com.google.android.gms.internal.play_billing.o00oOOo_2;

public final class BillingEventLogger implements BillingLogSink {
    public final BillingTransport transport;


    /**
     * Starts as the context given to the constructor. It is only ever replaced by the output of a
     * builder made from it, never changed through a setter directly.
     */
    public o00O0o0O_2 currentLogContext = null;

    public BillingEventLogger(Context context, o00O0o0O_2 logContext) {
        // The transport is created once here, from the Context, and every send in this class goes
        // through it.
        BillingTransport billingTransport = new BillingTransport(context);
        this.transport = billingTransport;
        this.currentLogContext = logContext;
    }

    @Override
    public final void logEvent(o00O0O00_2 loggingEvent) {
        try {
            // Sends the event with the stored context as it is, with no time value applied.
            dispatchEvent(loggingEvent, this.currentLogContext);
        } catch (Throwable th) {
            OoooO00_2.OooOOO0("BillingLogger", "Unable to log.", th);
        }
    }

    @Override
    public final void logPurchaseFlow(o00O00o0_2 measurementController, int i, long j, boolean z) {
        try {
            // The int is written into the stored context before anything is sent, so it remains
            // for later calls even if building the payload below throws.
            o00oOOo_2 logContextBuilder1 = (o00oOOo_2) this.currentLogContext.OooOOO0();
            logContextBuilder1.OooOOO(i);
            o00O0o0O_2 logContext2 = (o00O0o0O_2) logContextBuilder1.OooO0o();
            this.currentLogContext = logContext2;
            o00O00OO_2 clientInfoBuilder = (o00O00OO_2) measurementController.OooOOO0();
            // The boolean is set on a builder for the payload's nested OooOoOO part, and that part
            // is put back into the payload builder; the rebuilt payload is what gets sent.
            o00O_2 metricsBuilder = (o00O_2) measurementController.OooOoOO().OooOOO0();
            metricsBuilder.OooOO0O(z);
            clientInfoBuilder.OooOOO(metricsBuilder);
            o00O00o0_2 clientInfo2 = (o00O00o0_2) clientInfoBuilder.OooO0o();
            o00O0o0O_2 logContext3;
            // A j of 0 means no time value, and the stored context is sent as is. Otherwise j goes
            // only into a copy for this call. For example, a call with j = 500 followed by one
            // with j = 0 sends the second with the stored context, which the first call left
            // without the 500.
            if (j == 0) {
                logContext3 = this.currentLogContext;
            } else {
                o00oOOo_2 logContextBuilder12 = (o00oOOo_2) this.currentLogContext.OooOOO0();
                logContextBuilder12.OooOOOo(j);
                logContext3 = (o00O0o0O_2) logContextBuilder12.OooO0o();
            }

            dispatchPayload(clientInfo2, logContext3);
        } catch (Throwable th) {
            OoooO00_2.OooOOO0("BillingLogger", "Unable to log.", th);
        }
    }

    @Override
    public final void logSingle(o00O00o0_2 measurementController) {
        try {
            dispatchPayload(measurementController, this.currentLogContext);
        } catch (Throwable th) {
            OoooO00_2.OooOOO0("BillingLogger", "Unable to log.", th);
        }
    }

    @Override
    public final void logTimed(o00O00o0_2 measurementController, long j, boolean z) {
        try {
            o00O00OO_2 clientInfoBuilder = (o00O00OO_2) measurementController.OooOOO0();
            o00O_2 metricsBuilder = (o00O_2) measurementController.OooOoOO().OooOOO0();
            metricsBuilder.OooOO0O(z);
            clientInfoBuilder.OooOOO(metricsBuilder);
            o00O00o0_2 clientInfo2 = (o00O00o0_2) clientInfoBuilder.OooO0o();
            o00O0o0O_2 logContext;
            if (j == 0) {
                logContext = this.currentLogContext;
            } else {
                o00oOOo_2 logContextBuilder1 = (o00oOOo_2) this.currentLogContext.OooOOO0();
                logContextBuilder1.OooOOOo(j);
                logContext = (o00O0o0O_2) logContextBuilder1.OooO0o();
            }
            dispatchPayload(clientInfo2, logContext);
        } catch (Throwable th) {
            OoooO00_2.OooOOO0("BillingLogger", "Unable to log.", th);
        }
    }

    @Override
    public final void logCounted(o00O00o0_2 measurementController, int i, long j) {
        try {
            o00oOOo_2 logContextBuilder1 = (o00oOOo_2) this.currentLogContext.OooOOO0();
            logContextBuilder1.OooOOO(i);
            o00O0o0O_2 logContext2 = (o00O0o0O_2) logContextBuilder1.OooO0o();
            this.currentLogContext = logContext2;
            o00O0o0O_2 logContext3;
            // The per-call copy is built from the freshly updated context, which is the same
            // object the field now holds.
            if (j == 0) {
                logContext3 = logContext2;
            } else {
                o00oOOo_2 logContextBuilder12 = (o00oOOo_2) logContext2.OooOOO0();
                logContextBuilder12.OooOOOo(j);
                logContext3 = (o00O0o0O_2) logContextBuilder12.OooO0o();
            }

            dispatchPayload(measurementController, logContext3);
        } catch (Throwable th) {
            OoooO00_2.OooOOO0("BillingLogger", "Unable to log.", th);
        }
    }

    @Override
    public final void logWithCount(o00O0O00_2 billingEvent,  int i) {
        try {
            o00oOOo_2 logContextBuilder1 = (o00oOOo_2) this.currentLogContext.OooOOO0();
            logContextBuilder1.OooOOO(i);
            // The field is updated before logEvent, which reads it, so the event goes out with the
            // new int.
            this.currentLogContext = (o00O0o0O_2) logContextBuilder1.OooO0o();
            logEvent(billingEvent);
        } catch (Throwable th) {
            OoooO00_2.OooOOO0("BillingLogger", "Unable to log.", th);
        }
    }

    @Override
    public final void logDetails(o00O0OOo_2 logDetails) {
        try {
            // logDetails, logSetup and logLocal differ only in which builder setter takes the
            // payload (OooOOO, OooOOOo, OooOOo0). None of them applies a time value or changes the
            // stored context.
            o00OO0O_2 transmissionBuilder = o00OO0o0_2.Oooo000();
            transmissionBuilder.OooOOOO(this.currentLogContext);
            transmissionBuilder.OooOOO(logDetails);
            o00OO0o0_2 logRequest = (o00OO0o0_2) transmissionBuilder.OooO0o();
            this.transport.send(logRequest);
        } catch (Throwable th) {
            OoooO00_2.OooOOO0("BillingLogger", "Unable to log.", th);
        }
    }

    @Override
    public final void logSetup(o00OOO00_2 setupInfo) {
        String str = "BillingLogger";
        try {
            o00OO0O_2 transmissionBuilder = o00OO0o0_2.Oooo000();
            transmissionBuilder.OooOOOO(this.currentLogContext);
            transmissionBuilder.OooOOOo(setupInfo);
            o00OO0o0_2 logRequest = (o00OO0o0_2) transmissionBuilder.OooO0o();
            this.transport.send(logRequest);
        } catch (Throwable th) {
            OoooO00_2.OooOOO0(str, "Unable to log.", th);
        }
    }

    @Override
    public final void logTimedEvent(o00O0O00_2 loggingEvent, long j, boolean z) {
        try {
            o00O00oO_2 loggingEventBuilder = (o00O00oO_2) loggingEvent.OooOOO0();
            // Same steps as logTimed, but for o00O0O00_2 events, whose nested part is read through
            // OooOoO and set back with OooOOO0.
            o00O_2 metricsBuilder = (o00O_2) loggingEvent.OooOoO().OooOOO0();
            metricsBuilder.OooOO0O(z);
            loggingEventBuilder.OooOOO0(metricsBuilder);
            o00O0O00_2 loggingEvent2 = (o00O0O00_2) loggingEventBuilder.OooO0o();
            o00O0o0O_2 logContext;
            if (j == 0) {
                logContext = this.currentLogContext;
            } else {
                o00oOOo_2 logContextBuilder1 = (o00oOOo_2) this.currentLogContext.OooOOO0();
                logContextBuilder1.OooOOOo(j);
                logContext = (o00O0o0O_2) logContextBuilder1.OooO0o();
            }
            dispatchEvent(loggingEvent2, logContext);
        } catch (Throwable th) {
            OoooO00_2.OooOOO0("BillingLogger", "Unable to log.", th);
        }
    }

    @Override
    public final void logLocal(o00OOO_2 localInfo) {
        // A null localInfo returns before any builder is created, so nothing is sent and nothing
        // is logged.
        if (localInfo == null) {
            return;
        }
        try {
            o00OO0O_2 transmissionBuilder = o00OO0o0_2.Oooo000();
            transmissionBuilder.OooOOOO(this.currentLogContext);
            transmissionBuilder.OooOOo0(localInfo);
            o00OO0o0_2 transmission = (o00OO0o0_2) transmissionBuilder.OooO0o();
            this.transport.send(transmission);
        } catch (Throwable th) {
            OoooO00_2.OooOOO0("BillingLogger", "Unable to log.", th);
        }
    }

    @Override
    public final void logFlag(o00O00o0_2 measurementController, int i) {
        try {
            o00oOOo_2 logContextBuilder1 = (o00oOOo_2) this.currentLogContext.OooOOO0();
            logContextBuilder1.OooOOO(i);
            // Same order as logWithCount: the context is updated first, then logSingle reads the
            // field.
            this.currentLogContext = (o00O0o0O_2) logContextBuilder1.OooO0o();
            logSingle(measurementController);
        } catch (Throwable th) {
            OoooO00_2.OooOOO0("BillingLogger", "Unable to log.", th);
        }
    }

    /**
     * Shared path for client-info payloads. A null payload is dropped. The context argument, not
     * the field, goes into the transmission, which is what lets callers pass a per-call copy
     * carrying a time value.
     */
    public final void dispatchPayload(o00O00o0_2 clientInfo, o00O0o0O_2 logContext) {
        String str = "BillingLogger";
        if (clientInfo == null) {
            return;
        }
        try {
            o00OO0O_2 transmissionBuilder = o00OO0o0_2.Oooo000();
            transmissionBuilder.OooOOOO(logContext);
            transmissionBuilder.OooOO0O(clientInfo);
            o00OO0o0_2 payload = (o00OO0o0_2) transmissionBuilder.OooO0o();
            this.transport.send(payload);
        } catch (Throwable th) {
            OoooO00_2.OooOOO0(str, "Unable to log.", th);
        }
    }

    /**
     * Event counterpart of dispatchPayload, with the same null drop and the same use of the
     * context argument. The event is set through OooOOO0.
     */
    public final void dispatchEvent(o00O0O00_2 loggingEvent, o00O0o0O_2 logContext) {
        String str = "BillingLogger";
        if (loggingEvent == null) {
            return;
        }
        try {
            o00OO0O_2 transmissionBuilder = o00OO0o0_2.Oooo000();
            transmissionBuilder.OooOOOO(logContext);
            transmissionBuilder.OooOOO0(loggingEvent);
            this.transport.send((o00OO0o0_2) transmissionBuilder.OooO0o());
        } catch (Throwable th) {
            OoooO00_2.OooOOO0(str, "Unable to log.", th);
        }
    }
}
