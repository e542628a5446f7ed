/*
 * Singleton supplier whose value() first reads MeasurementFlags.flags, which initializes that
 * class, then returns o00O00oO_2.OooO0Oo() unchanged.
 */
package app.measurement;

import java.util.List;

public final class ObjectFlagProvider18 implements ValueSupplier {
    public static final ObjectFlagProvider18 INSTANCE = new ObjectFlagProvider18();

    @Override
    public final Object value() {
        List list = MeasurementFlags.flags;
        return com.google.android.gms.internal.measurement.o00O00oO_2.OooO0Oo();
    }
}
