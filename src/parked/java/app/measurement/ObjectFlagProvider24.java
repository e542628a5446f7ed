/*
 * Singleton supplier whose value() first reads MeasurementFlags.flags, which initializes that
 * class, then returns o000oo0O_2.Oooo00o() unchanged.
 */
package app.measurement;

import java.util.List;

public final class ObjectFlagProvider24 implements ValueSupplier {
    public static final ObjectFlagProvider24 INSTANCE = new ObjectFlagProvider24();

    @Override
    public final Object value() {
        List list = MeasurementFlags.flags;
        return com.google.android.gms.internal.measurement.o000oo0O_2.Oooo00o();
    }
}
