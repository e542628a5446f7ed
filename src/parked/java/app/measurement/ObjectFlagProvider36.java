/*
 * Singleton supplier whose value() first reads MeasurementFlags.flags, which initializes that
 * class, then returns o000oo0O_2.Ooooooo() unchanged.
 */
package app.measurement;

import java.util.List;

public final class ObjectFlagProvider36 implements ValueSupplier {
    public static final ObjectFlagProvider36 INSTANCE = new ObjectFlagProvider36();

    @Override
    public final Object value() {
        List list = MeasurementFlags.flags;
        return com.google.android.gms.internal.measurement.o000oo0O_2.Ooooooo();
    }
}
