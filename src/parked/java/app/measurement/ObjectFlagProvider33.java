/*
 * Singleton supplier whose value() first reads MeasurementFlags.flags, which initializes that
 * class, then returns the imported o00O0oOo_2.OooO00o() unchanged.
 */
package app.measurement;

import com.google.android.gms.internal.measurement.o00O0oOo_2;

import java.util.List;

public final class ObjectFlagProvider33 implements ValueSupplier {
    public static final ObjectFlagProvider33 INSTANCE = new ObjectFlagProvider33();

    @Override
    public final Object value() {
        List list = MeasurementFlags.flags;
        return o00O0oOo_2.OooO00o();
    }
}
