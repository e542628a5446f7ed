/*
 * Receives device controller callbacks for one CastClientImpl and forwards them. Events meant for
 * listeners are wrapped in Runnable tasks and posted to the controller's handler: disconnects,
 * suspensions, connection results, status changes and text messages. Results of pending operations
 * are completed directly on the calling thread, such as launches, stops and sent messages. Binary
 * messages and the deprecated status callback are only logged.
 */
package cast;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.internal.zza;
import com.google.android.gms.cast.internal.zzab;
import com.google.android.gms.common.api.Status;

import cast.media.ApplicationResult;
import cast.media.DeviceControllerListener;

public final class SessionCallbacks extends DeviceControllerListener {
    /**
     * Every task reads its handler, listeners and state through this controller.
     */
    public final CastClientImpl controller;

    public SessionCallbacks(CastClientImpl controller) {
        this.controller = controller;
    }

    @Override
    public final void onDisconnected(int value) {
        CastClientImpl.getHandler(this.controller).post(new ListenersUpdateTask(this, value));
    }

    @Override
    public final void onDeviceStatusChanged(zzab status) {
        CastClientImpl.getHandler(this.controller).post(new DeviceStatusTask(this, status));
    }

    @Override
    public final void onConnectionSuspended(int errorCode) {
        CastClientImpl.getHandler(this.controller).post(new ErrorNotifyTask(this, errorCode));
    }

    @Override
    public final void onBinaryMessageReceived(String namespace, byte[] message) {
        // Binary payloads are never dispatched; only their length is logged.
        CastClientImpl.getLogger().debug("IGNORING: Receive (type=binary, ns=%s) <%d bytes>", namespace, message.length);
    }

    @Override
    public final void onTextMessageReceived(String namespace, String message) {
        CastClientImpl.getLogger().debug("Receive (type=text, ns=%s) %s", namespace, message);
        CastClientImpl.getHandler(this.controller).post(new MessageDispatchTask(this, namespace, message));
    }

    @Override
    public final void onStatusReceived(String deprecated, double volume, boolean muted) {
        CastClientImpl.getLogger().debug("Deprecated callback: \"onStatusReceived\"");
    }

    @Override
    public final void zzg(int status) {
        // zzg, onStopResult and zzd all hand their status to CastClientImpl.completeStop
        // unchanged.
        CastClientImpl.completeStop(this.controller, status);
    }

    @Override
    public final void onApplicationConnectionFailure(int errorCode) {
        CastClientImpl.failLaunch(this.controller, errorCode);
    }

    @Override
    public final void onApplicationStatusChanged(zza metadata) {
        CastClientImpl.getHandler(this.controller).post(new MetadataCallbackTask(this, metadata));
    }

    @Override
    public final void onConnectionResult(int state) {
        CastClientImpl.getHandler(this.controller).post(new StateChangeTask(this, state));
    }

    @Override
    public final void onStopResult(int status) {
        CastClientImpl.completeStop(this.controller, status);
    }

    @Override
    public final void zzd(int status) {
        CastClientImpl.completeStop(this.controller, status);
        // The stop is completed first. The disconnect notice is posted only when a cast listener
        // exists, because ReplyTask calls it without checking for null.
        if (CastClientImpl.getCastListener(this.controller) != null) {
            CastClientImpl.getHandler(this.controller).post(new ReplyTask(this, status));
        }
    }

    @Override
    public final void onSendMessageSuccess(String namespace, long requestId) {
        // A successful send completes the request with this requestId using code 0, while
        // onSendMessageFailure passes its error code instead.
        CastClientImpl.completeRequest(this.controller, requestId, 0);
    }

    @Override
    public final void onSendMessageFailure(String namespace, long requestId, int errorCode) {
        CastClientImpl.completeRequest(this.controller, requestId, errorCode);
    }

    @Override
    public final void onApplicationConnectionSuccess(ApplicationMetadata applicationMetadata, String applicationStatus, String sessionId, boolean wasLaunched) {
        // Metadata and status text are stored on the controller before the launch completes, so
        // code reacting to the result already sees them set.
        CastClientImpl.setApplicationMetadata(this.controller, applicationMetadata);
        CastClientImpl.setApplicationStatus(this.controller, applicationStatus);
        // Status(0) marks the launch result as a success.
        ApplicationResult result = new ApplicationResult(new Status(0), applicationMetadata, applicationStatus, sessionId, wasLaunched);
        CastClientImpl.completeLaunch(this.controller, result);
    }
}
