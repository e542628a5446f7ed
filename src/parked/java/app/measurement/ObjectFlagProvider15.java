/*
 * Singleton supplier whose value() first reads MeasurementFlags.flags, which initializes that
 * class, then returns o00OOO0_2.OooO00o() unchanged.
 */
package app.measurement;

import java.util.List;

public final class ObjectFlagProvider15 implements ValueSupplier {
    public static final ObjectFlagProvider15 INSTANCE = new ObjectFlagProvider15();

    @Override
    public final Object value() {
        List list = MeasurementFlags.flags;
        return com.google.android.gms.internal.measurement.o00OOO0_2.OooO00o();
    }
}
