/*
 * Singleton supplier whose value() first reads MeasurementFlags.flags, which initializes that
 * class, then returns o00O0o0_2.OooO0o() unchanged.
 */
package app.measurement;

import java.util.List;

public final class ObjectFlagProvider28 implements ValueSupplier {
    public static final ObjectFlagProvider28 INSTANCE = new ObjectFlagProvider28();

    @Override
    public final Object value() {
        List list = MeasurementFlags.flags;
        return com.google.android.gms.internal.measurement.o00O0o0_2.OooO0o();
    }
}
