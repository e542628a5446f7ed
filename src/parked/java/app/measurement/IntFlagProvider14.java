/*
 * Singleton supplier whose value() reads MeasurementFlags.flags, initializing that class, then
 * returns o000oo0O_2.o0OOO0o() cast to int and boxed as Integer.
 */
package app.measurement;

import java.util.List;

public final class IntFlagProvider14 implements ValueSupplier {
    public static final IntFlagProvider14 INSTANCE = new IntFlagProvider14();

    @Override
    public final Object value() {
        List list = MeasurementFlags.flags;
        return (int) com.google.android.gms.internal.measurement.o000oo0O_2.o0OOO0o();
    }
}
