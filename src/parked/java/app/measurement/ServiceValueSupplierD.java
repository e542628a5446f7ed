package app.measurement;

import java.util.List;

public final class ServiceValueSupplierD implements ValueSupplier {
    public static final ServiceValueSupplierD INSTANCE = new ServiceValueSupplierD();

    @Override
    public final Object get() {
        List list = ConfigFlags.FLAGS;
        return com.google.android.gms.internal.measurement.o000oo0O_2.Oooooo();
    }
}
