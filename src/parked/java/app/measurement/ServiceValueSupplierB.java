/*
 * Singleton ValueSupplier whose get calls o000oo0O_2.OooOo afresh each time and returns its
 * result, with no caching.
 */
package app.measurement;

import java.util.List;

public final class ServiceValueSupplierB implements ValueSupplier {
    public static final ServiceValueSupplierB INSTANCE = new ServiceValueSupplierB();

    @Override
    public final Object get() {
        List list = ConfigFlags.FLAGS;
        return com.google.android.gms.internal.measurement.o000oo0O_2.OooOo();
    }
}
