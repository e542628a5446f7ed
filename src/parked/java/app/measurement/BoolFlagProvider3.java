/*
 * Singleton supplier whose value() wraps o00O0O0o_2.OooO0O0() in a newly constructed Boolean on
 * every call.
 */
package app.measurement;

public final class BoolFlagProvider3 implements ValueSupplier {
    public static final BoolFlagProvider3 INSTANCE = new BoolFlagProvider3();

    @Override
    public final Object value() {
        return new Boolean(com.google.android.gms.internal.measurement.o00O0O0o_2.OooO0O0());
    }
}
