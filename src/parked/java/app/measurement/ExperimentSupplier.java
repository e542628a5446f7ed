/*
 * Singleton ValueSupplier whose get returns the result of the static call o000oo0O_2.Oooo0 each
 * time it is asked.
 */
package app.measurement;

import java.util.List;

public final class ExperimentSupplier implements ValueSupplier {
    public static final ExperimentSupplier INSTANCE = new ExperimentSupplier();

    @Override
    public final Object get() {
        List list = ConfigFlags.FLAG_LIST;
        return com.google.android.gms.internal.measurement.o000oo0O_2.Oooo0();
    }
}
