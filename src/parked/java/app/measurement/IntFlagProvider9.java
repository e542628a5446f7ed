/*
 * Singleton supplier whose value() reads MeasurementFlags.flags, initializing that class, then
 * returns o000ooO0_2.OooO00o() cast to int and boxed as Integer.
 */
package app.measurement;

import java.util.List;

public final class IntFlagProvider9 implements ValueSupplier {
    public static final IntFlagProvider9 INSTANCE = new IntFlagProvider9();

    @Override
    public final Object value() {
        List list = MeasurementFlags.flags;
        return (int) com.google.android.gms.internal.measurement.o000ooO0_2.OooO00o();
    }
}
