/*
 * Singleton supplier whose value() reads MeasurementFlags.flags, initializing that class, then
 * returns o000oo0O_2.OooO0Oo() cast to int and boxed as Integer.
 */
package app.measurement;

import java.util.List;

public final class IntFlagProvider10 implements ValueSupplier {
    public static final IntFlagProvider10 INSTANCE = new IntFlagProvider10();

    @Override
    public final Object value() {
        List list = MeasurementFlags.flags;
        return (int) com.google.android.gms.internal.measurement.o000oo0O_2.OooO0Oo();
    }
}
