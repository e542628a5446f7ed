/*
 * Handler callback that runs two kinds of delayed work on the connection map held by a
 * ConnectionManager2. Message 0 removes an idle connection entry, unbinding it first if it is
 * still bound. Message 1 treats a binding that never got its callback as disconnected. Both read
 * the ServiceKey from msg.obj and hold the map's monitor for the lookup and the change, so the get
 * and the remove or disconnect happen as one step. Any other code returns false and is left
 * unhandled.
 */
package api.client;

import android.content.ComponentName;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Objects;

public final class ServiceConnectionHandler implements Handler.Callback {

    public final ConnectionManager2 manager;
    
    public ServiceConnectionHandler(ConnectionManager2 manager, byte[] bytes) {
        // Fails fast on a null manager, because both message branches dereference it.
        this.manager = Objects.requireNonNull(manager);
    }

    @Override
    public final boolean handleMessage(Message msg) {
        int code = msg.what;
        if (code == 0) {
            // Drop a connection that is no longer used, unbinding it first if still bound.
            ConnectionManager2 manager = this.manager;
            ServiceKey key = (ServiceKey) msg.obj;
            synchronized (manager.getServiceConnections()) {
                ServiceConnectionState state = (ServiceConnectionState) manager.getServiceConnections().get(key);
                // The entry is removed only if it still has no connections when the message runs,
                // so a client that attached after the message was posted keeps it.
                if (state != null && state.hasNoConnections()) {
                    if (state.isBound()) {
                        state.unbind("GmsClientSupervisor");
                    }
                    manager.getServiceConnections().remove(key);
                }
            }
            return true;
        } else if (code != 1) {
            // Returning false tells the Handler this callback did not consume the message.
            return false;
        } else {
            // Binding timed out: report the service as disconnected.
            ConnectionManager2 manager2 = this.manager;
            ServiceKey key2 = (ServiceKey) msg.obj;
            synchronized (manager2.getServiceConnections()) {
                ServiceConnectionState state2 = (ServiceConnectionState) manager2.getServiceConnections().get(key2);
                // Acts only while the entry is still in state 3; an entry that changed state or
                // was removed after the message was posted is left alone.
                if (state2 != null && state2.getState() == 3) {
                    String valueOf = String.valueOf(key2);
                    // The builder is sized as the key text plus 47, which is exactly the length of
                    // the fixed prefix; the new Exception attaches a stack trace to the log line.
                    Log.e("GmsClientSupervisor", new StringBuilder(valueOf.length() + 47).append("Timeout waiting for ServiceConnection callback ").append(valueOf).toString(), new Exception());
                    ComponentName componentName = state2.getComponentName();
                    // The name passed on falls back in order: the state's component, then the
                    // key's component, then one built from the key's action with the class name
                    // "unknown".
                    if (componentName == null) {
                        componentName = key2.getComponentName();
                    }
                    if (componentName == null) {
                        String action = key2.getAction();
                        Preconditions.checkNotNull(action);
                        componentName = new ComponentName(action, "unknown");
                    }
                    state2.onServiceDisconnected(componentName);
                }
            }
            return true;
        }
    }
}
