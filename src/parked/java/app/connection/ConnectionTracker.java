/*
 * Tracks bound service connections through one process-wide instance, so that each bind can be
 * matched by an unbind. bindService and bindTracked both go through doBindTracked. doBindTracked
 * rejects target packages that are stopped, records the connection in boundConnections and calls
 * bindCompat, and a failed bind removes the record again. unbindService looks the connection up in
 * the same map and unbinds it quietly. Connections that implement ConnectionCallbacks skip the map
 * when binding and when unbinding.
 */
package app.connection;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;

import java.util.NoSuchElementException;
import java.util.concurrent.Executor;

import api.client.Preconditions;
import api.client.ConnectionCallbacks;

import app.build.SdkVersion;

import app.permission.PermissionCheckerProvider;

public class ConnectionTracker {
    /**
     * Volatile so that the double-checked lock in getInstance hands other threads a fully built
     * tracker.
     */
    public static volatile ConnectionTracker instance;
    public static final Object lock = new Object();
    /**
     * Maps each tracked connection to itself. An entry exists from a bind attempt until that bind
     * fails or unbindService runs.
     */
    public final ConcurrentHashMap boundConnections = new ConcurrentHashMap();

    public static ConnectionTracker getInstance() {
        // Fast path without the lock. The second null check under the lock keeps two racing
        // threads from each creating a tracker.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ConnectionTracker();
                }
            }
        }
        ConnectionTracker connectionTracker = instance;
        Preconditions.checkNotNull(connectionTracker);
        return connectionTracker;
    }

    public static boolean shouldTrack(ServiceConnection serviceConnection) {
        return !(serviceConnection instanceof ConnectionCallbacks);
    }

    /**
     * Swallows the exceptions unbindService can throw, such as for a connection that is not bound,
     * so a repeated unbind does not throw to the caller.
     */
    public static void unbindQuietly(Context context, ServiceConnection serviceConnection) {
        try {
            context.unbindService(serviceConnection);
        } catch (IllegalArgumentException | IllegalStateException | NoSuchElementException ignored) {
        }
    }

    public static final boolean bindCompat(Context context, Intent intent, ServiceConnection serviceConnection, int flags, Executor executor) {
        // The executor overload is used only from API 29 up. Below that, a supplied executor is
        // dropped and the plain bindService is used.
        if (!SdkVersion.isAtLeastQ()) {
            executor = null;
        }
        return executor == null ? context.bindService(intent, serviceConnection, flags) : context.bindService(intent, flags, executor, serviceConnection);
    }

    public boolean bindService(Context context, Intent intent, ServiceConnection serviceConnection, int flags) {
        // Uses the context's class name as the caller label in duplicate-binding warnings, and
        // binds without an executor.
        return doBindTracked(context, context.getClass().getName(), intent, serviceConnection, flags, true, null);
    }

    public void unbindService(Context context, ServiceConnection serviceConnection) {
        if (!shouldTrack(serviceConnection) || !boundConnections.containsKey(serviceConnection)) {
            unbindQuietly(context, serviceConnection);
            return;
        }
        try {
            // The stored value is what gets unbound. Entries map a connection to itself, so it is
            // normally the key, but the lookup goes by equals.
            ServiceConnection trackedConnection = (ServiceConnection) boundConnections.get(serviceConnection);
            unbindQuietly(context, trackedConnection);
        } finally {
            // Removal is in finally, so the entry is dropped even if unbinding throws something
            // unbindQuietly does not catch.
            boundConnections.remove(serviceConnection);
        }
    }

    public final boolean bindTracked(Context context, String callerName, Intent intent, ServiceConnection serviceConnection, int flags, Executor executor) {
        return doBindTracked(context, callerName, intent, serviceConnection, 4225, true, executor);
    }

    public final boolean doBindTracked(Context context, String callerName, Intent intent, ServiceConnection serviceConnection, int flags, boolean tracked, Executor executor) {
        ComponentName component = intent.getComponent();
        if (component != null) {
            String packageName = component.getPackageName();
            "com.google.android.gms".equals(packageName);
            // A package that cannot be found is not treated as stopped. Binding then proceeds and
            // the bind call itself decides the result.
            try {
                // refuse to bind to a package whose application is in the stopped state
                if ((PermissionCheckerProvider.getChecker(context).getApplicationInfo(packageName, 0).flags & 2097152) != 0) {
                    Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.");
                    return false;
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        if (!shouldTrack(serviceConnection)) {
            return bindCompat(context, intent, serviceConnection, flags, executor);
        }
        // putIfAbsent returns the earlier entry, if there is one. Binding still goes ahead when
        // one exists.
        ServiceConnection existingConnection = (ServiceConnection) boundConnections.putIfAbsent(serviceConnection, serviceConnection);
        // Warns only when an equal but different object is already stored. Binding the same
        // instance twice logs nothing.
        if (existingConnection != null && serviceConnection != existingConnection) {
            Log.w("ConnectionTracker", String.format("Duplicate binding with the same ServiceConnection: %s, %s, %s.", new Object[]{serviceConnection, callerName, intent.getAction()}));
        }
        try {
            boolean bound = bindCompat(context, intent, serviceConnection, flags, executor);
            if (bound) {
                return bound;
            }
            // The two-argument remove drops the entry only while it still maps to an equal
            // connection. The false result is then returned.
            boundConnections.remove(serviceConnection, serviceConnection);
            return bound;
        } catch (Throwable e) {
            // Clears the record on any exception from binding before rethrowing it, so a bind that
            // throws never leaves its connection tracked.
            boundConnections.remove(serviceConnection, serviceConnection);
            throw e;
        }
    }
}
