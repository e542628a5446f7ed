/*
 * Callable that returns the app instance id for appInfo only when analytics storage consent is
 * granted, first in the stored consent for the app id and then in the consent string carried in
 * appInfo.o000OO; any other outcome logs a verbose message and returns null.
 */
package app.measurement;

import com.google.android.gms.measurement.internal.zzr;

import api.client.Preconditions;

import java.util.Objects;

import java.util.concurrent.Callable;

public final class AppInstanceIdTask2 implements Callable {

    public final zzr appInfo;
    public final AppContext manager;

    public AppInstanceIdTask2(AppContext manager, zzr appInfo) {
        this.appInfo = appInfo;
        Objects.requireNonNull(manager);
        this.manager = manager;
    }

    @Override
    public final Object call() {
        zzr appInfo = this.appInfo;
        // A null appInfo.o000000 fails here, before any consent lookup.
        String appId = (String) Preconditions.checkNotNull(appInfo.o000000);
        AppContext manager = this.manager;
        ConsentSettings2 currentConsent = manager.getConsentSettings(appId);
        ConsentType2 analytics = ConsentType2.ANALYTICS_STORAGE;
        if (currentConsent.isGranted(analytics)) {
            // The string in o000OO is parsed only after the stored consent passes, and a denial in
            // either check falls through to the null return.
            ConsentSettings2 settings = ConsentSettings2.fromString(appInfo.o000OO, 100);
            boolean update = settings.isGranted(analytics);
            if (update) {
                AppInstanceIdTask instanceIdTask = manager.getAppInstanceIdTask(appInfo);
                return instanceIdTask.getAppInstanceId();
            }
        }
        manager.getLogger().getVerbose().log("Analytics storage consent denied. Returning null app instance id");
        return null;
    }
}
