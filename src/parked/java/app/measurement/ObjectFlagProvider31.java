/*
 * Singleton supplier whose value() first reads MeasurementFlags.flags, which initializes that
 * class, then returns the imported o00O0oOo_2.OooO0O0() unchanged.
 */
package app.measurement;

import com.google.android.gms.internal.measurement.o00O0oOo_2;

import java.util.List;

public final class ObjectFlagProvider31 implements ValueSupplier {
    public static final ObjectFlagProvider31 INSTANCE = new ObjectFlagProvider31();

    @Override
    public final Object value() {
        List list = MeasurementFlags.flags;
        return o00O0oOo_2.OooO0O0();
    }
}
