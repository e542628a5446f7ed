/*
 * Builds log records of type o00o0000_2 and hands each one to an Oooo00o_2 helper created from the
 * given Context. Every record starts from the stored base event and adds one payload, such as
 * event details, client configuration or product details. The two methods that take a response
 * code first write the code into the base event, then reuse the matching single-argument method.
 * Each step runs inside a try block, and any Throwable is reported under the "BillingLogger" tag
 * instead of reaching the caller.
 */
package com.android.billingclient.api;

import android.content.Context;

import com.google.android.gms.internal.play_billing.o0000Oo0_2;
import com.google.android.gms.internal.play_billing.o00OOOoO_2;
import com.google.android.gms.internal.play_billing.o00Oo000_2;
import com.google.android.gms.internal.play_billing.o00Oo0oO_2;
import com.google.android.gms.internal.play_billing.o00OoOO_2;
import com.google.android.gms.internal.play_billing.o00OoO_2;
import com.google.android.gms.internal.play_billing.o00OoooO_2;
import com.google.android.gms.internal.play_billing.o00o0000_2;
import com.google.android.gms.internal.play_billing.o00o00O0_2;
import com.google.android.gms.internal.play_billing.o00o00oO_2;

final class Oooo00O_2 implements OooOooo_2 {
    /**
     * The helper that receives each finished record through its OooO00o method.
     */
    private final Oooo00o_2 OooO0OO;
    /**
     * The base event copied into every record. It is not final because the response-code methods
     * replace it, so a code set once carries into all later records.
     */
    private o00OoOO_2 OooO0O0;

    Oooo00O_2(Context context, o00OoOO_2 baseEvent) {
        this.OooO0OO = new Oooo00o_2(context);
        this.OooO0O0 = baseEvent;
    }

    @Override
    public final void OooO00o(o00Oo0oO_2 eventDetails) {
        // Catching Throwable means a failure while building or handing off the record is reported
        // here and does not reach the caller.
        try {
            o00OoooO_2 builder = o00o0000_2.Oooo000();
            builder.OooOOo(this.OooO0O0);
            builder.OooOOo0(eventDetails);
            this.OooO0OO.OooO00o((o00o0000_2)builder.OooO());
        } catch (Throwable e) {
            o0000Oo0_2.OooOO0O("BillingLogger", "Unable to log.", e);
        }
    }

    @Override
    public final void OooO0O0(o00o00O0_2 clientConfiguration) {
        try {
            Oooo00o_2 loggerHelper = this.OooO0OO;
            o00OoooO_2 builder = o00o0000_2.Oooo000();
            builder.OooOOo(this.OooO0O0);
            builder.OooOOoo(clientConfiguration);
            loggerHelper.OooO00o((o00o0000_2)builder.OooO());
        } catch (Throwable e) {
            o0000Oo0_2.OooOO0O("BillingLogger", "Unable to log.", e);
        }
    }

    @Override
    public final void OooO0OO(o00OOOoO_2 what, int responseCode) {
        try {
            // Rebuilds the base event with the new response code and stores it before delegating.
            // The stored code remains even when what is null and nothing gets logged.
            o00OoO_2 builder = (o00OoO_2)this.OooO0O0.OooOO0o();
            builder.OooOOO(responseCode);
            this.OooO0O0 = (o00OoOO_2)builder.OooO();
            this.OooO0o(what);
        } catch (Throwable e) {
            o0000Oo0_2.OooOO0O("BillingLogger", "Unable to log.", e);
        }
    }

    @Override
    public final void OooO0Oo(o00Oo000_2 what) {
        // A null payload produces no record and raises no error.
        if (what == null) {
            return;
        }
        try {
            o00OoooO_2 builder = o00o0000_2.Oooo000();
            builder.OooOOo(this.OooO0O0);
            builder.OooOOOo(what);
            this.OooO0OO.OooO00o((o00o0000_2)builder.OooO());
        } catch (Throwable e) {
            o0000Oo0_2.OooOO0O("BillingLogger", "Unable to log.", e);
        }
    }

    @Override
    public final void OooO0o(o00OOOoO_2 what) {
        if (what == null) {
            return;
        }
        try {
            o00OoooO_2 builder = o00o0000_2.Oooo000();
            builder.OooOOo(this.OooO0O0);
            builder.OooOOO(what);
            this.OooO0OO.OooO00o((o00o0000_2)builder.OooO());
        } catch (Throwable e) {
            o0000Oo0_2.OooOO0O("BillingLogger", "Unable to log.", e);
        }
    }

    @Override
    public final void OooO0o0(o00o00oO_2 productDetails) {
        if (productDetails == null) {
            return;
        }
        try {
            o00OoooO_2 builder = o00o0000_2.Oooo000();
            builder.OooOOo(this.OooO0O0);
            builder.OooOo00(productDetails);
            this.OooO0OO.OooO00o((o00o0000_2)builder.OooO());
        } catch (Throwable e) {
            o0000Oo0_2.OooOO0O("BillingLogger", "Unable to log.", e);
        }
    }

    @Override
    public final void OooO0oO(o00Oo000_2 what, int responseCode) {
        try {
            // Same rebuild-then-delegate sequence as the o00OOOoO_2 variant, here passing on to
            // OooO0Oo.
            o00OoO_2 builder = (o00OoO_2)this.OooO0O0.OooOO0o();
            builder.OooOOO(responseCode);
            this.OooO0O0 = (o00OoOO_2)builder.OooO();
            this.OooO0Oo(what);
        } catch (Throwable e) {
            o0000Oo0_2.OooOO0O("BillingLogger", "Unable to log.", e);
        }
    }
}
