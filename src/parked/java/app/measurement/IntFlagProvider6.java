/*
 * Singleton supplier whose value() reads MeasurementFlags.flags, initializing that class, then
 * returns o000oo0O_2.OooOoO() cast to int and boxed as Integer.
 */
package app.measurement;

import java.util.List;

public final class IntFlagProvider6 implements ValueSupplier {
    public static final IntFlagProvider6 INSTANCE = new IntFlagProvider6();

    @Override
    public final Object value() {
        List list = MeasurementFlags.flags;
        return (int) com.google.android.gms.internal.measurement.o000oo0O_2.OooOoO();
    }
}
