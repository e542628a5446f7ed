/*
 * Singleton supplier whose value() first reads MeasurementFlags.flags, which initializes that
 * class, then returns o00OO00O_2.OooO0O0() unchanged.
 */
package app.measurement;

import java.util.List;

public final class ObjectFlagProvider20 implements ValueSupplier {
    public static final ObjectFlagProvider20 INSTANCE = new ObjectFlagProvider20();

    @Override
    public final Object value() {
        List list = MeasurementFlags.flags;
        return com.google.android.gms.internal.measurement.o00OO00O_2.OooO0O0();
    }
}
