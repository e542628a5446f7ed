/*
 * Singleton supplier whose value() first reads MeasurementFlags.flags, which initializes that
 * class, then returns o00O00oO_2.OooO0O0() unchanged.
 */
package app.measurement;

import java.util.List;

public final class ObjectFlagProvider13 implements ValueSupplier {
    public static final ObjectFlagProvider13 INSTANCE = new ObjectFlagProvider13();

    @Override
    public final Object value() {
        List list = MeasurementFlags.flags;
        return com.google.android.gms.internal.measurement.o00O00oO_2.OooO0O0();
    }
}
