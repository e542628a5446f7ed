/*
 * Singleton supplier whose value() wraps o00O0O0o_2.OooO00o() in a newly constructed Boolean on
 * every call.
 */
package app.measurement;

public final class BoolFlagProvider1 implements ValueSupplier {
    public static final BoolFlagProvider1 INSTANCE = new BoolFlagProvider1();

    @Override
    public final Object value() {
        return new Boolean(com.google.android.gms.internal.measurement.o00O0O0o_2.OooO00o());
    }
}
