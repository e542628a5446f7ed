/*
 * Singleton ValueSupplier whose get calls o000oo0O_2.Oooo0OO afresh each time and returns its
 * result, with no caching.
 */
package app.measurement;

import java.util.List;

public final class ServiceValueSupplierC implements ValueSupplier {
    public static final ServiceValueSupplierC INSTANCE = new ServiceValueSupplierC();

    @Override
    public final Object get() {
        List list = ConfigFlags.FLAGS;
        return com.google.android.gms.internal.measurement.o000oo0O_2.Oooo0OO();
    }
}
