/*
 * LooperHandler that holds a service binding only while it has work. Each dispatched message binds
 * first, and the binding is dropped afterward if no message with what 0 is still queued. bind and
 * unbind share the bound flag and are synchronized, so repeated calls bind or unbind at most once.
 */
package wear.channel;

import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.wearable.WearableListenerService;

import handler.LooperHandler;

public final class WearHandler extends LooperHandler {
    public final WearableListenerService service;
    public final WearServiceConnection connection;
    public boolean bound;

    public WearHandler(WearableListenerService client, Looper looper) {
        super(looper);
        this.service = client;
        this.connection = new WearServiceConnection(client, null);
    }

    @Override
    public final void dispatch(Message msg) {
        bind();
        try {
            super.dispatch(msg);
        } finally {
            // Drop the binding once no more messages are queued.
            if (!hasMessages(0)) {
                unbind("dispatch");
            }
        }
    }

    public final void quit2() {
        // The looper quits first, so no further dispatch can bind again after the unbind that
        // follows.
        getLooper().quit();
        unbind("quit");
    }

    public final synchronized void bind() {
        if (bound) {
            return;
        }
        if (Log.isLoggable("WearableLS", 2)) {
            Log.v("WearableLS", "bindService: " + WearableListenerService.zza(service));
        }
        // Flag 1 is Context.BIND_AUTO_CREATE; bound is set only after this call returns.
        service.bindService(WearableListenerService.zzb(service), connection, 1);
        bound = true;
    }

    public final synchronized void unbind(String method) {
        if (!bound) {
            return;
        }
        if (Log.isLoggable("WearableLS", 2)) {
            Log.v("WearableLS", "unbindService: " + method + ", " + WearableListenerService.zza(service));
        }
        try {
            service.unbindService(connection);
        } catch (RuntimeException e) {
            Log.e("WearableLS", "Exception when unbinding from local service", e);
        }
        // bound is cleared even when unbindService threw, so the next bind call binds again
        // instead of returning early.
        bound = false;
    }
}
