/*
 * Singleton supplier whose value() first reads MeasurementFlags.flags, which initializes that
 * class, then returns o000oo0O_2.o00O0O() unchanged.
 */
package app.measurement;

import java.util.List;

public final class ObjectFlagProvider9 implements ValueSupplier {
    public static final ObjectFlagProvider9 INSTANCE = new ObjectFlagProvider9();

    @Override
    public final Object value() {
        List list = MeasurementFlags.flags;
        return com.google.android.gms.internal.measurement.o000oo0O_2.o00O0O();
    }
}
