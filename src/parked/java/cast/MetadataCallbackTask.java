/*
 * Carries an application status update from SessionCallbacks onto the controller's handler, where
 * run passes it to CastClientImpl.updateApplicationStatus.
 */
package cast;

import com.google.android.gms.cast.internal.zza;

public final class MetadataCallbackTask implements Runnable {
    public final SessionCallbacks session;
    public final zza metadata;

    public MetadataCallbackTask(SessionCallbacks session, zza metadata) {
        this.session = session;
        this.metadata = metadata;
    }

    @Override
    public final void run() {
        CastClientImpl.updateApplicationStatus(this.session.controller, this.metadata);
    }
}
