/*
 * Singleton supplier whose value() first reads MeasurementFlags.flags, which initializes that
 * class, then returns o00O00Oo_2.OooO0OO() unchanged.
 */
package app.measurement;

import java.util.List;

public final class ObjectFlagProvider27 implements ValueSupplier {
    public static final ObjectFlagProvider27 INSTANCE = new ObjectFlagProvider27();

    @Override
    public final Object value() {
        List list = MeasurementFlags.flags;
        return com.google.android.gms.internal.measurement.o00O00Oo_2.OooO0OO();
    }
}
