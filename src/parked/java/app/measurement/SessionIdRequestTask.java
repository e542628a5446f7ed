/*
 * Answers a session id request through callback. The stored session id is sent via the remote API
 * only when analytics storage consent is granted, the preference store is not expired at the
 * current clock time, and the id is non-zero. In every other case, callback receives null
 * directly.
 */
package app.measurement;

import android.os.RemoteException;

import com.google.android.gms.internal.measurement.o00o0O0_2;

import java.util.Objects;

public final class SessionIdRequestTask implements Runnable {
    public final o00o0O0_2 callback;
    public final MeasurementService service;

    public SessionIdRequestTask(MeasurementService service,
                                o00o0O0_2 callback) {
        this.callback = callback;
        this.service = Objects.requireNonNull(service);
    }

    @Override
    public void run() {
        MeasurementContext context = service.owner.getStorage().owner;

        Long id;
        if (!context.getPreferenceStore().getConsent()
                .isGranted(ConsentType2.ANALYTICS_STORAGE)) {
            context.getLogger()
                    .getWarn().log("Analytics storage consent denied; will not get session id");
            id = null;
        } else {
            long currentTimeMs = context.getClock().currentTimeMillis();
            // A stored id of 0 counts as no session, exactly like an expired one.
            if (context.getPreferenceStore().isExpired(currentTimeMs)
                    || context.getPreferenceStore().sessionId.get() == 0L) {
                id = null;
            } else {
                id = context.getPreferenceStore().sessionId.get();
            }
        }

        if (id != null) {
            service.owner.getRemoteApi().sendSessionId(callback, id);
        } else {
            // A RemoteException from the null reply is logged rather than rethrown, so it never
            // escapes the running thread.
            try {
                callback.OooOo00(null);
            } catch (RemoteException e) {
                service.owner.getLogger().getError().logWith("getSessionId failed with exception", e);
            }
        }
    }
}
