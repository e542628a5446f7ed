/*
 * Singleton supplier whose value() first reads MeasurementFlags.flags, which initializes that
 * class, then returns o00O0o_2.OooO00o() unchanged.
 */
package app.measurement;

import java.util.List;

public final class ObjectFlagProvider30 implements ValueSupplier {
    public static final ObjectFlagProvider30 INSTANCE = new ObjectFlagProvider30();

    @Override
    public final Object value() {
        List list = MeasurementFlags.flags;
        return com.google.android.gms.internal.measurement.o00O0o_2.OooO00o();
    }
}
