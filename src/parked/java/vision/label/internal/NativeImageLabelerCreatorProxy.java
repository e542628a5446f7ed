/*
 * Client-side binder proxy that asks a remote creator, through transaction code 1, for a labeler.
 * It returns the labeler as a SearchExecutionSnapshot, or null when the reply carries no binder.
 */
package vision.label.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.lifecycle.ObjectWrapper;
import com.google.android.gms.internal.mlkit_vision_label.zzj;

public final class NativeImageLabelerCreatorProxy extends ContactsAdapter implements NativeImageLabelerCreator {

	public NativeImageLabelerCreatorProxy(IBinder ibinder) {
		super(ibinder, "com.google.android.gms.vision.label.internal.client.INativeImageLabelerCreator");
	}

	@Override
	public final SearchExecutionSnapshot createLabeler(ObjectWrapper
		  objectwrapper, zzj options)
		  throws RemoteException {

		Parcel parcel1 = obtainParcel();
		// The write order is the wire format: the wrapper is written before the options, and the
		// remote side must read them in that same order.
		ParcelWriter.writeWrapper(parcel1, objectwrapper);
		ParcelWriter.writeOptions(parcel1, options);
		Parcel parcel2 = transactAndRead(1, parcel1);
		IBinder ibinder = parcel2.readStrongBinder();
		SearchExecutionSnapshot searchexecutionsnapshot;
		if (ibinder == null) {
			searchexecutionsnapshot = null;
		} else {
			IInterface iinterface;
			// use the local implementation when the binder lives in this process
			iinterface = ibinder.queryLocalInterface("com.google.android.gms.vision.label.internal.client.INativeImageLabeler");
			// When no local object of this type exists, a new SearchExecutionSnapshot wraps the
			// remote binder so that calls go through binder transactions.
			if (iinterface instanceof SearchExecutionSnapshot) {
				searchexecutionsnapshot = (SearchExecutionSnapshot) iinterface;
			}
			else {
				searchexecutionsnapshot = new SearchExecutionSnapshot(ibinder);
			}
		}
		// The reply parcel is recycled only after the binder has been read from it, because a
		// recycled parcel must not be read again.
		parcel2.recycle();
		return searchexecutionsnapshot;
	}
}
