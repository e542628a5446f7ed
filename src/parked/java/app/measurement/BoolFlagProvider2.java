/*
 * Singleton supplier whose value() wraps o00O0Oo0_2.OooO00o() in a newly constructed Boolean on
 * every call.
 */
package app.measurement;

public final class BoolFlagProvider2 implements ValueSupplier {
    public static final BoolFlagProvider2 INSTANCE = new BoolFlagProvider2();

    @Override
    public final Object value() {
        return new Boolean(com.google.android.gms.internal.measurement.o00O0Oo0_2.OooO00o());
    }
}
