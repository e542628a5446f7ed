/*
 * Singleton supplier whose value() reads MeasurementFlags.flags, initializing that class, then
 * returns o000oo0O_2.o0ooOoO() cast to int and boxed as Integer.
 */
package app.measurement;

import java.util.List;

public final class IntFlagProvider8 implements ValueSupplier {
    public static final IntFlagProvider8 INSTANCE = new IntFlagProvider8();

    @Override
    public final Object value() {
        List list = MeasurementFlags.flags;
        return (int) com.google.android.gms.internal.measurement.o000oo0O_2.o0ooOoO();
    }
}
