/*
 * Singleton supplier whose value() first reads MeasurementFlags.flags, which initializes that
 * class, then returns o00O0Ooo_2.OooO0OO() unchanged.
 */
package app.measurement;

import java.util.List;

public final class ObjectFlagProvider6 implements ValueSupplier {
    public static final ObjectFlagProvider6 INSTANCE = new ObjectFlagProvider6();

    @Override
    public final Object value() {
        List list = MeasurementFlags.flags;
        return com.google.android.gms.internal.measurement.o00O0Ooo_2.OooO0OO();
    }
}
