/*
 * Holds a process-wide ConnectionManager2 singleton and an optional shared handler thread, both
 * created lazily under one lock. getInstance picks the looper from the static configuration
 * fields, so useHandlerThread and executor must be set before its first call. Later changes have
 * no effect on the existing instance. Subclasses implement binding and unbinding keyed by
 * ServiceKey.
 */
package api.client;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.HandlerThread;

import com.google.android.gms.common.ConnectionResult;

import java.util.concurrent.Executor;

public abstract class ConnectionManager {
    public static ConnectionManager2 manager;
    public static HandlerThread handlerThread;
    public static boolean useHandlerThread = false;
    public static Executor executor = null;
    public static int handlerThreadPriority = 9;
    public static final Object lock = new Object();

    public static ConnectionManager getInstance(Context context) {
        synchronized (lock) {
            if (manager == null) {
                // Uses the application context so the singleton does not keep a reference to
                // whichever Activity or Service first asked for it.
                manager = new ConnectionManager2(context.getApplicationContext(), useHandlerThread ? getHandlerThread().getLooper() : context.getMainLooper(), executor);
            }
        }
        return manager;
    }

    public static HandlerThread getHandlerThread() {
        HandlerThread thread;
        // getInstance calls this while it already holds lock; the monitor is reentrant, so the
        // nested synchronized block does not deadlock.
        synchronized (lock) {
            thread = handlerThread;
            if (thread == null) {
                // Preconditions.checkNotOnApiHandlerThread matches this thread name to detect
                // calls made on this thread.
                HandlerThread newThread = new HandlerThread("GoogleApiHandler", handlerThreadPriority);
                handlerThread = newThread;
                newThread.start();
                thread = handlerThread;
            }
        }
        return thread;
    }

    public abstract ConnectionResult bindServiceWithExecutor(ServiceKey serviceKey, ServiceConnection serviceConnection, String clientName, Executor callbackExecutor);

    public abstract void unbindService(ServiceKey serviceKey, ServiceConnection serviceConnection, String clientName);

    public final void unbindServiceByName(String action, String packageName, int flags, ServiceConnection serviceConnection, String clientName, boolean flag) {
        // The key always uses the fixed flags 4225, not the given ones.
        unbindService(new ServiceKey(action, packageName, 4225, flag), serviceConnection, clientName);
    }
}
