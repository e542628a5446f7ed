/*
 * Singleton ValueSupplier: get returns whatever o000oo0O_2.OoooOo0() yields, and callers share
 * INSTANCE.
 */
package app.measurement;

import com.google.android.gms.internal.measurement.o000oo0O_2;

import java.util.List;

public final class ConfigSupplier implements ValueSupplier {
    public static final ConfigSupplier INSTANCE = new ConfigSupplier();

    @Override
    public final Object get() {
        List list = ConfigFlags.flagList;
        return o000oo0O_2.OoooOo0();
    }
}
