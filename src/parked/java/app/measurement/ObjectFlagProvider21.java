/*
 * Singleton supplier whose value() first reads MeasurementFlags.flags, which initializes that
 * class, then returns oo0O_2.OooO0O0() unchanged.
 */
package app.measurement;

import java.util.List;

public final class ObjectFlagProvider21 implements ValueSupplier {
    public static final ObjectFlagProvider21 INSTANCE = new ObjectFlagProvider21();

    @Override
    public final Object value() {
        List list = MeasurementFlags.flags;
        return com.google.android.gms.internal.measurement.oo0O_2.OooO0O0();
    }
}
