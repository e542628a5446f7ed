/*
 * Client side of the creator binder interface. It puts the two arguments into a parcel, runs
 * transaction code 1 on the remote binder and turns the binder in the reply into an ImageLabeler.
 */
package app.mlkit.encoders;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.mlkit_vision_label.zzol;

import o0000o0o.OooO0O0_2;

public final class ImageLabelerCreatorProxy extends RemoteProxy implements ImageLabelerCreator {
    ImageLabelerCreatorProxy(IBinder iBinder) {
        super(iBinder, "com.google.mlkit.vision.label.aidls.IImageLabelerCreator");
    }

    @Override
    public final ImageLabeler newImageLabeler(OooO0O0_2 objectWrapper, zzol parcelable) throws RemoteException {
        Parcel data = obtainParcel();
        ParcelUtils.writeObject(data, objectWrapper);
        ParcelUtils.writeParcelable(data, parcelable);
        Parcel reply = transactAndRead(1, data);
        IBinder binder = reply.readStrongBinder();
        ImageLabeler imageLabeler;
        // A null binder in the reply gives a null result. Otherwise an in-process object that
        // already implements ImageLabeler is used directly, and any other binder is wrapped in a
        // new ImageLabeler.
        if (binder == null) {
            imageLabeler = null;
        } else {
            IInterface localInterface = binder.queryLocalInterface("com.google.mlkit.vision.label.aidls.IImageLabeler");
            imageLabeler = localInterface instanceof ImageLabeler ? (ImageLabeler) localInterface : new ImageLabeler(binder);
        }
        reply.recycle();
        return imageLabeler;
    }
}
