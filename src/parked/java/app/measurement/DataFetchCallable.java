/*
 * Callable that, after beginTask, fetches data keyed by the metadata's o000000 value and returns
 * it wrapped in a new zzao, so the future yields the wrapper rather than the raw result.
 */
package app.measurement;

import com.google.android.gms.measurement.internal.zzao;
import com.google.android.gms.measurement.internal.zzr;

import java.util.concurrent.Callable;

public final class DataFetchCallable implements Callable {
    public final zzr metadata;
    public final app.measurement.AppMeasurementService owner;

    public DataFetchCallable(AppMeasurementService delegate, zzr metadata) {
        this.metadata = metadata;
        this.owner = delegate;
    }

    @Override
    public final Object call() {
        this.owner.getAppContext().beginTask();
        return new zzao(this.owner.getAppContext().fetchData(this.metadata.o000000));
    }
}
