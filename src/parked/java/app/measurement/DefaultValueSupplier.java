/*
 * Supplies a value through the shared INSTANCE, computing it fresh from o000oo0O_2.OoooOOO() on
 * every get call.
 */
package app.measurement;

import com.google.android.gms.internal.measurement.o000oo0O_2;

import java.util.List;

public final class DefaultValueSupplier implements ValueSupplier {
    public static final DefaultValueSupplier INSTANCE = new DefaultValueSupplier();

    @Override
    public final Object get() {
        List list = ConfigFlags.allFlags;
        return o000oo0O_2.OoooOOO();
    }
}
