/*
 * Receives events and schedules an AutoEventLogTask for each one that carries an app id.
 */
package app.measurement;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.Objects;

public final class EventLogger3 implements EventListener3 {
    public final AppContext owner;

    public EventLogger3(AppContext appContext) {
        this.owner = (AppContext) Objects.requireNonNull(appContext);
    }

    @Override
    public final void onEvent(String appId, String name, Bundle bundle) {
        // TextUtils.isEmpty treats null and "" alike, so both drop the event; the error is logged
        // only if service internals exist.
        if (TextUtils.isEmpty(appId)) {
            AppContext appContext = this.owner;
            if (appContext.getServiceInternals() != null) {
                appContext.getServiceInternals().getLogger().error().log("AppId not known when logging event", name);
                return;
            }
            return;
        }
        // The event is built and handled by the task, not inline here.
        this.owner.getScheduler().execute(new AutoEventLogTask(this, appId, name, bundle));
    }
}
