/*
 * Singleton supplier whose value() first reads MeasurementFlags.flags, which initializes that
 * class, then returns o00O0o0_2.OooO0o0() unchanged.
 */
package app.measurement;

import java.util.List;

public final class ObjectFlagProvider23 implements ValueSupplier {
    public static final ObjectFlagProvider23 INSTANCE = new ObjectFlagProvider23();

    @Override
    public final Object value() {
        List list = MeasurementFlags.flags;
        return com.google.android.gms.internal.measurement.o00O0o0_2.OooO0o0();
    }
}
