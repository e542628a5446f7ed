/*
 * ServiceConnection that keeps an ApiClientHolder's service broker in step with the binding. On
 * connect it stores either the local ServiceBroker or a ServiceBrokerProxy around the binder, then
 * posts a connection result tagged with clientId. On disconnect it clears the broker and sends
 * handler message 6 with clientId and 1.
 */
package api.client;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;

import java.util.Objects;

public final class GmsServiceConnection implements ServiceConnection {
	public final int clientId;
	public final ApiClientHolder client;

	public GmsServiceConnection(ApiClientHolder holder, int i) {
		this.client = (ApiClientHolder) Objects.requireNonNull(holder);
		this.clientId = i;
	}

	@Override
	public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
		ApiClientHolder holder = this.client;
		if (iBinder == null) {
			// A null binder is reported through onBindFailed with 16 and leaves the broker
			// unchanged.
			holder.onBindFailed(16);
			return;
		}
		// Setting and clearing the broker both hold getServiceBrokerLock, so the connect and
		// disconnect paths never interleave on it.
		synchronized (holder.getServiceBrokerLock()) {
			IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.IGmsServiceBroker");
			holder.setServiceBroker((queryLocalInterface == null || !(queryLocalInterface instanceof ServiceBroker)) ? new ServiceBrokerProxy(iBinder) : (ServiceBroker) queryLocalInterface);
		}
		// Posted after the broker is set and outside the lock, so whoever handles the result sees
		// the new broker.
		this.client.postConnectionResult(0, null, this.clientId);
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName) {
		ApiClientHolder holder = this.client;
		synchronized (holder.getServiceBrokerLock()) {
			holder.setServiceBroker(null);
		}
		ApiClientHolder holder2 = this.client;
		int i = this.clientId;
		Handler handler = holder2.handler;
		handler.sendMessage(handler.obtainMessage(6, i, 1));
	}
}
