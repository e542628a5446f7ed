/*
 * Client stub for the creator interface. createDetector writes the data folder wrapper and the zzf
 * options, sends transaction 1, and turns the binder in the reply into a NativeFaceDetector:
 * either the in-process object or a new NativeFaceDetectorProxy.
 */
package face.detector.client;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.lifecycle.ObjectWrapper;
import com.google.android.gms.internal.vision.OooO0O0_2;
import com.google.android.gms.internal.vision.OooO0OO_2;
import com.google.android.gms.vision.face.internal.client.zzf;

public final class NativeFaceDetectorCreatorProxy extends OooO0O0_2 implements NativeFaceDetectorCreator {
    public NativeFaceDetectorCreatorProxy(IBinder binder) {
        super(binder, "com.google.android.gms.vision.face.internal.client.INativeFaceDetectorCreator");
    }

    @Override
    public final NativeFaceDetector createDetector(
        ObjectWrapper dataFolder, 
        zzf options
    ) throws RemoteException {
        Parcel data = o00OoOoO();
        OooO0OO_2.OooO00o(data, dataFolder);
        OooO0OO_2.OooO0O0(data, options);
        Parcel reply = o00oOoo0(1, data);
        NativeFaceDetector faceDetector;
        IBinder detectorBinder = reply.readStrongBinder();
        // A null binder in the reply yields a null detector, so callers must check the result.
        if (detectorBinder == null) {
            faceDetector = null;
        } else {
            // Use the local implementation when the binder lives in this process
            IInterface local = detectorBinder.queryLocalInterface("com.google.android.gms.vision.face.internal.client.INativeFaceDetector");
            // When the local interface is missing or of another type, the binder is wrapped in a
            // proxy that marshals every call.
            faceDetector = local instanceof NativeFaceDetector ? (NativeFaceDetector) local : new NativeFaceDetectorProxy(detectorBinder);
        }
        // The reply is recycled only after the binder has been read from it.
        reply.recycle();
        return faceDetector;
    }
}
