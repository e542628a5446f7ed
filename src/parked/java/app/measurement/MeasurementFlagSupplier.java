/*
 * Shared supplier whose get() reads ConfigFlags.allFlags and then returns o000oo0O_2.OooO0O0().
 */
package app.measurement;

import java.util.List;

public final class MeasurementFlagSupplier implements ValueSupplier {
    /**
     * Holds no state, so the single INSTANCE serves every caller.
     */
    public static final MeasurementFlagSupplier INSTANCE = new MeasurementFlagSupplier();

    @Override
    public final Object get() {
        // Reading the flag list makes sure the flag definitions are loaded first.
        List list = ConfigFlags.allFlags;
        return com.google.android.gms.internal.measurement.o000oo0O_2.OooO0O0();
    }
}
