/*
 * Runnable that applies stored init parameters to the AppContext and then completes
 * initialization.
 */
package app.measurement;

import java.util.Objects;

public final class InitTask implements Runnable {
    public final InitParams initParams;
    public final AppContext appContext;

    public InitTask(AppContext appContext, InitParams initParams) {
        this.initParams = initParams;
        this.appContext = (AppContext) Objects.requireNonNull(appContext);
    }

    @Override
    public final void run() {
        AppContext appContext = this.appContext;
        // The parameters are applied before completeInit, so completion sees them.
        appContext.applyInitParams(this.initParams);
        appContext.completeInit();
    }
}
