/*
 * ServiceConnection that WearHandler creates once and passes to both bindService and
 * unbindService, so one instance identifies the binding in each call.
 */
package wear.channel;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.google.android.gms.wearable.WearableListenerService;

public final class WearServiceConnection implements ServiceConnection {
    public WearServiceConnection(WearableListenerService client, ServiceCallback callback) {}

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {}

    @Override
    public final void onServiceDisconnected(ComponentName name) {}
}
