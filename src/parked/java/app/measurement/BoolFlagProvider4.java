/*
 * Singleton supplier whose value() wraps o00O0ooo_2.OooO00o() in a newly constructed Boolean on
 * every call.
 */
package app.measurement;

public final class BoolFlagProvider4 implements ValueSupplier {
    public static final BoolFlagProvider4 INSTANCE = new BoolFlagProvider4();

    @Override
    public final Object value() {
        return new Boolean(com.google.android.gms.internal.measurement.o00O0ooo_2.OooO00o());
    }
}
