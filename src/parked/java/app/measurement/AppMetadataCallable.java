/*
 * Callable that builds a new o0oOOoo_2 named internal.appMetadata on every call. It wraps an
 * AppMetadataFunction bound to the stored host and appId. Nothing is cached between calls.
 */
package app.measurement;

import com.google.android.gms.internal.measurement.o0oOOoo_2;

import java.util.concurrent.Callable;

public final class AppMetadataCallable implements Callable {
    public final AppMetadataHost context;
    public final String appId;

    /**
     * Neither argument is checked for null here.
     */
    public AppMetadataCallable(AppMetadataHost context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        return new o0oOOoo_2("internal.appMetadata", new AppMetadataFunction(context, appId));
    }
}
