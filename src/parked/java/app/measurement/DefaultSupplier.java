/*
 * A singleton ValueSupplier whose get returns o000oo0O_2.OooooOo after first reading
 * MeasurementFlags.FLAGS; the list it reads is discarded.
 */
package app.measurement;

import java.util.List;

public final class DefaultSupplier implements ValueSupplier {

    public static final DefaultSupplier INSTANCE = new DefaultSupplier();

    @Override
    public Object get() {
        // Reading FLAGS makes sure MeasurementFlags is initialized first.
        List list = MeasurementFlags.FLAGS;
        return com.google.android.gms.internal.measurement.o000oo0O_2.OooooOo();
    }
}
