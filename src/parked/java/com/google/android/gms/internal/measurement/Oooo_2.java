/*
 * Records which argument indices are referenced through OooO0oo, then OooO verifies that indices 0
 * to the highest one were all used before returning the subclass's OooO0Oo result. Subclasses
 * handle each reference in OooO0OO. The context is required non-null.
 */
package com.google.android.gms.internal.measurement;

public abstract class Oooo_2 {
    public final OooO0oo OooO00o;
    /**
     * Highest index seen so far; -1 means none.
     */
    public int OooO0OO = -1;
    /**
     * Bit n is set once index n is referenced; only indices below 32 fit.
     */
    public int OooO0O0 = 0;

    public abstract Object OooO0Oo();

    public abstract void OooO0OO(int i, int i2, Oooo0OO_2 fieldDescriptor);

    public final String OooO0o() {
        return this.OooO00o.OooO0OO();
    }

    public final int OooO0oO() {
        // Count of indices implied by the highest one, so 0 when none were seen.
        return this.OooO0OO + 1;
    }

    public final void OooO0oo(int i, int i2, Oooo0OO_2 fieldDescriptor) {
        // Indices of 32 or more cannot be stored in the int mask, so only the maximum tracks them.
        if (fieldDescriptor.OooO0O0() < 32) {
            this.OooO0O0 |= 1 << fieldDescriptor.OooO0O0();
        }
        this.OooO0OO = Math.max(this.OooO0OO, fieldDescriptor.OooO0O0());
        OooO0OO(i, i2, fieldDescriptor);
    }

    public Oooo_2(OooO0oo parseContext) {
        this.OooO00o = (OooO0oo) OoooO_2.OooO00o(parseContext, "context");
    }

    public final Object OooO() {
        OooO0oo parseContext = this.OooO00o;
        // The checks below rely on every OooO0oo call having happened during this call.
        parseContext.OooO00o().OooO00o(this);
        // Every index up to the highest one seen must have been referenced.
        if (((this.OooO0O0 + 1) & this.OooO0O0) == 0 && (this.OooO0OO <= 31 || this.OooO0O0 == -1)) {
            return OooO0Oo();
        }
        // Example: a mask of 0b0101 fails the contiguity test, and ~mask has one trailing zero, so
        // index 1 is reported.
        throw zzabo.OooO0Oo(String.format("unreferenced arguments [first missing index=%d]", new Object[]{Integer.valueOf(Integer.numberOfTrailingZeros(~this.OooO0O0))}), parseContext.OooO0OO());
    }

    public final OoooO00_2 OooO0o0() {
        return this.OooO00o.OooO00o();
    }
}
