/*
 * Client side of the ISignInService descriptor. Each method fills a new request parcel with its
 * arguments in a fixed order and sends it through transactAndRead under its own code: 9, 7 or 12.
 * The remote side reads the arguments in that same order.
 */
package signin.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.common.internal.IAccountAccessor;
import com.google.android.gms.signin.internal.zai;

import app.rpc.ParcelHelper;
import app.rpc.RemoteProxy;

public final class SignInServiceProxy extends RemoteProxy implements IInterface {

	public SignInServiceProxy(IBinder remote) {
		super(remote, "com.google.android.gms.signin.internal.ISignInService");
	}

	public final void initialize(IAccountAccessor accountAccesorCallback, int sessionId, boolean should) {
		Parcel parcel = newRequestParcel();
		ParcelHelper.writeStrongInterface(parcel, accountAccesorCallback);
		parcel.writeInt(sessionId);
		// The boolean travels as an int: 1 for true, 0 for false.
		parcel.writeInt(should ? 1 : 0);
		transactAndRead(9, parcel);
	}

	public final void requestSignOut(int sessionId) {
		Parcel parcel = newRequestParcel();
		parcel.writeInt(sessionId);
		transactAndRead(7, parcel);
	}

	public final void resolveAccount(zai accountAccessorParcel, SignInCallbacks callbacksInterface) {
		Parcel parcel = newRequestParcel();
		ParcelHelper.writeParcelable(parcel, accountAccessorParcel);
		// The callbacks object is written as a binder, so the service can call back into it, for
		// example into a SignInCallbacksStub subclass.
		ParcelHelper.writeStrongInterface(parcel, callbacksInterface);
		transactAndRead(12, parcel);
	}
}
