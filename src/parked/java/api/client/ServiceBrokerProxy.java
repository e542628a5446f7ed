/*
 * Client-side proxy that sends getService calls over a raw IBinder. getService writes the
 * interface token, the callbacks binder and an optional request into a fresh Parcel. It then makes
 * a transaction with code 46 and lets readException rethrow any exception the remote side
 * reported.
 */
package api.client;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.internal.GetServiceRequest;

public final class ServiceBrokerProxy implements ServiceBroker {
	public final IBinder remoteBinder;

	public ServiceBrokerProxy(IBinder iBinder) {
		this.remoteBinder = iBinder;
	}

	@Override // android.os.IInterface
	public final IBinder asBinder() {
		return this.remoteBinder;
	}

	@Override
	public final void getService(GmsCallbacks gmsCallbacks, GetServiceRequest getServiceRequest) {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.google.android.gms.common.internal.IGmsServiceBroker");
			// A null callbacks object is sent as a null binder instead of failing.
			data.writeStrongBinder(gmsCallbacks != null ? gmsCallbacks.asBinder() : null);
			// The 1 or 0 written first is a presence flag, and the receiver must read it before
			// deciding whether a request follows.
			if (getServiceRequest != null) {
				data.writeInt(1);
				GetServiceRequestCreator.writeToParcel(getServiceRequest, data, 0);
			} else {
				data.writeInt(0);
			}
			// Flags 0 make this a two-way call that waits for the reply parcel.
			this.remoteBinder.transact(46, data, reply, 0);
			reply.readException();
		} catch (RemoteException e) {
			// RemoteException is rethrown unchecked because getService declares no throws clause.
			throw sneakyThrow(e);
		} finally {
			// Both parcels are recycled on every path, including after an exception.
			reply.recycle();
			data.recycle();
		}
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
