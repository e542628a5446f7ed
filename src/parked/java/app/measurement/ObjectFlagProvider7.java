/*
 * Singleton supplier whose value() first reads MeasurementFlags.flags, which initializes that
 * class, then returns o000oo0O_2.OoooOoO() unchanged.
 */
package app.measurement;

import java.util.List;

public final class ObjectFlagProvider7 implements ValueSupplier {
    public static final ObjectFlagProvider7 INSTANCE = new ObjectFlagProvider7();

    @Override
    public final Object value() {
        List list = MeasurementFlags.flags;
        return com.google.android.gms.internal.measurement.o000oo0O_2.OoooOoO();
    }
}
