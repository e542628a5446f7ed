/*
 * Singleton supplier whose value() first reads MeasurementFlags.flags, which initializes that
 * class, then returns o00OO0o0_2.OooO00o() unchanged.
 */
package app.measurement;

import java.util.List;

public final class ObjectFlagProvider22 implements ValueSupplier {
    public static final ObjectFlagProvider22 INSTANCE = new ObjectFlagProvider22();

    @Override
    public final Object value() {
        List list = MeasurementFlags.flags;
        return com.google.android.gms.internal.measurement.o00OO0o0_2.OooO00o();
    }
}
