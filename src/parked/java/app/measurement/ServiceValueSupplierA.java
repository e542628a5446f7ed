/*
 * Singleton ValueSupplier whose get calls o000oo0O_2.OooO00o afresh each time and returns its
 * result, with no caching.
 */
package app.measurement;

import java.util.List;

public final class ServiceValueSupplierA implements ValueSupplier {
    public static final ServiceValueSupplierA INSTANCE = new ServiceValueSupplierA();

    @Override
    public final Object get() {
        List list = ConfigFlags.FLAGS;
        return com.google.android.gms.internal.measurement.o000oo0O_2.OooO00o();
    }
}
