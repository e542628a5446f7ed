/*
 * Reports error events as "_err" with origin "auto", using the per-app call when an app id is
 * given and the plain call otherwise.
 */
package app.measurement;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.Objects;

public final class ErrorEventLogger implements EventListener3 {
    public final EventSender mListener;

    public ErrorEventLogger(EventSender listener) {
        this.mListener = (EventSender) Objects.requireNonNull(listener);
    }

    @Override
    public final void onEvent(String appId, String name, Bundle bundle) {
        // Null and an empty app id both take the plain logEvent path.
        if (!TextUtils.isEmpty(appId)) {
            this.mListener.logEventForApp("auto", "_err", bundle, appId);
        } else {
            this.mListener.logEvent("auto", "_err", bundle);
        }
    }
}
