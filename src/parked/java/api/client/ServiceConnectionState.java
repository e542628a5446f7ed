/*
 * Tracks one shared binding to the service described by a ServiceKey and fans its connect and
 * disconnect callbacks out to every registered ServiceConnection. bind builds the intent, binds
 * through the owner's connection tracker and posts a delayed message 1 on the owner's handler as a
 * timeout. Connect, disconnect and unbind each cancel that message. Both callbacks run under the
 * owner's lock. The state field moves from 2 (idle or disconnected) to 3 while binding and to 1
 * once connected.
 */
package api.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.StrictMode;

import app.build.StrictModeHelper2;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.zzaf;

import java.util.Objects;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public final class ServiceConnectionState implements ServiceConnection, ConnectionCallbacks {
    /**
     * Maps each client connection to the connection given with it, and the mapped values are the
     * ones that receive callbacks.
     */
    public final Map connections;
    public int state;
    public final ServiceKey serviceKey;
    public IBinder binder;
    public ComponentName componentName;
    public final ConnectionManager2 owner;
    public boolean bound;

    public final ComponentName getComponentName() {
        return this.componentName;
    }

    public final void unbind(String tag) {
        ServiceKey serviceKey = this.serviceKey;
        // Handler.removeMessages matches msg.obj by identity, so this must be the same serviceKey
        // instance that bind used as the message object.
        this.owner.getHandler().removeMessages(1, serviceKey);
        this.owner.getConnectionTracker().OooO0OO(this.owner.getContext(), this);
        this.bound = false;
        this.state = 2;
    }

    public final void putConnection(ServiceConnection serviceConnection, ServiceConnection serviceConnection2, String tag) {
        this.connections.put(serviceConnection, serviceConnection2);
    }

    public final void removeConnection(ServiceConnection serviceConnection, String tag) {
        this.connections.remove(serviceConnection);
    }

    public final boolean isBound() {
        return this.bound;
    }

    public final boolean hasConnection(ServiceConnection serviceConnection) {
        return this.connections.containsKey(serviceConnection);
    }

    public final int getState() {
        return this.state;
    }

    public final boolean hasNoConnections() {
        return this.connections.isEmpty();
    }

    public final IBinder getBinder() {
        return this.binder;
    }

    public final ConnectionResult bind(String tag, Executor executor) {
        Intent intent;
        try {
            // If building the intent throws, the ConnectionResult carried by the exception is
            // returned and state stays as it was.
            intent = IntentFactory.createIntent(this.owner.getContext(), this.serviceKey);
        } catch (zzaf e) {
            return e.o000000;
        }
        // The state is marked as binding before the tracker call, because onServiceConnected may
        // set it to 1 later.
        this.state = 3;
        app.connection.OooO00o_2 tracker = this.owner.getConnectionTracker();
        Context context = this.owner.getContext();
        ServiceKey serviceKey = this.serviceKey;
        // The VM policy is relaxed only around the bind call. The finally block restores it even
        // if binding throws.
        StrictMode.VmPolicy oldPolicy = StrictModeHelper2.relaxVmPolicy();
        try {
            boolean success = tracker.OooO0Oo(context, tag, intent, this, 4225, executor);
            this.bound = success;
            if (success) {
                // This delayed message acts as the bind timeout, and it is removed once the
                // service connects or disconnects, or on unbind.
                Message obtainMessage = this.owner.getHandler().obtainMessage(1, serviceKey);
                this.owner.getHandler().sendMessageDelayed(obtainMessage, this.owner.getBindTimeoutMillis());
                return ConnectionResult.RESULT_SUCCESS;
            }
            // On failure, state returns to 2 and the connection is unregistered. An
            // IllegalArgumentException from the tracker is ignored, since the connection may never
            // have been registered.
            this.state = 2;
            try {
                this.owner.getConnectionTracker().OooO0OO(this.owner.getContext(), this);
            } catch (IllegalArgumentException ignored) {
                // not registered
            }
            return new ConnectionResult(16);
        } finally {
            StrictMode.setVmPolicy(oldPolicy);
        }
    }

    @Override
    public final void onBindingDied(ComponentName componentName) {
        onServiceDisconnected(componentName);
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        ConnectionManager2 connectionManager2 = this.owner;
        synchronized (connectionManager2.getLock()) {
            connectionManager2.getHandler().removeMessages(1, this.serviceKey);
            this.binder = iBinder;
            this.componentName = componentName;
            // Listeners must not add or remove connections during this callback, because the
            // HashMap values are being iterated.
            for (ServiceConnection serviceConnection : (Collection<ServiceConnection>) this.connections.values()) {
                serviceConnection.onServiceConnected(componentName, iBinder);
            }
            // The state becomes 1 only after every listener has been notified.
            this.state = 1;
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        ConnectionManager2 connectionManager2 = this.owner;
        synchronized (connectionManager2.getLock()) {
            connectionManager2.getHandler().removeMessages(1, this.serviceKey);
            // The binder is cleared but the component name is still updated, so getComponentName
            // keeps returning the last reported component.
            this.binder = null;
            this.componentName = componentName;
            for (ServiceConnection serviceConnection : (Collection<ServiceConnection>) this.connections.values()) {
                serviceConnection.onServiceDisconnected(componentName);
            }
            this.state = 2;
        }
    }

    public ServiceConnectionState(ConnectionManager2 connectionManager2, ServiceKey serviceKey) {
        Objects.requireNonNull(connectionManager2);
        this.owner = connectionManager2;
        this.serviceKey = serviceKey;
        this.connections = new HashMap();
        this.state = 2;
    }
}
