/*
 * Singleton supplier whose value() first reads MeasurementFlags.flags, which initializes that
 * class, then returns o000oo0O_2.oo000o() cast to int and boxed.
 */
package app.measurement;

import java.util.List;

public final class IntFlagProvider1 implements ValueSupplier {
    public static final IntFlagProvider1 INSTANCE = new IntFlagProvider1();

    @Override
    public final Object value() {
        List list = MeasurementFlags.flags;
        return (int) com.google.android.gms.internal.measurement.o000oo0O_2.oo000o();
    }
}
