/*
 * Carries a device status update from SessionCallbacks onto the controller's handler, where run
 * passes it to CastClientImpl.updateDeviceStatus instead of running on the callback's thread.
 */
package cast;

import com.google.android.gms.cast.internal.zzab;

public final class DeviceStatusTask implements Runnable {
    public final SessionCallbacks session;
    public final zzab status;

    public DeviceStatusTask(SessionCallbacks session, zzab status) {
        this.session = session;
        this.status = status;
    }

    @Override
    public final void run() {
        CastClientImpl.updateDeviceStatus(this.session.controller, this.status);
    }
}
