/*
 * Client-side stub that turns each NativeFaceDetector call into a binder transaction. It takes a
 * Parcel from o00OoOoO, writes the arguments in a fixed order, sends them with a transaction code,
 * and builds FaceParcel arrays from the reply. The remote side reads by the same codes and the
 * same write order, so both sides must change together.
 */
package face.detector.client;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.lifecycle.ObjectWrapper;
import com.google.android.gms.internal.vision.OooO0O0_2;
import com.google.android.gms.internal.vision.OooO0OO_2;
import com.google.android.gms.internal.vision.zzs;
import com.google.android.gms.vision.face.internal.client.FaceParcel;

public final class NativeFaceDetectorProxy extends OooO0O0_2 implements NativeFaceDetector {
    public NativeFaceDetectorProxy(IBinder binder) {
        // The descriptor string given to the base must match the one the remote detector answers
        // to. NativeFaceDetectorCreatorProxy queries this same string when it looks for a local
        // implementation.
        super(binder, "com.google.android.gms.vision.face.internal.client.INativeFaceDetector");
    }

    // Transaction 1: detection on a single image
    @Override
    public final FaceParcel[] detectFaces(ObjectWrapper image, zzs config) throws RemoteException {
        Parcel data = o00OoOoO();
        OooO0OO_2.OooO00o(data, image);
        OooO0OO_2.OooO0O0(data, config);
        Parcel reply = o00oOoo0(1, data);
        // The array is built before the reply is recycled. createTypedArray returns null when the
        // reply encodes a null array, so callers may receive null instead of an empty array.
        FaceParcel[] faces = reply.createTypedArray(FaceParcel.CREATOR);
        reply.recycle();
        return faces;
    }

    // Transaction 4: detection on three frames with their sizes
    @Override
    public final FaceParcel[] detectFacesFromFrames(
        ObjectWrapper left_data, 
        ObjectWrapper right_data, 
        ObjectWrapper rightForward_data, 
        int left_width, 
        int left_height, 
        int right_width, 
        int right_height, 
        int rightForward_width, 
        int rightForward_height, 
        zzs config
    ) throws RemoteException {
        Parcel data = o00OoOoO();
        // The three wrappers go first, then the six sizes as width-height pairs in the same frame
        // order. Swapping any two writes shifts every later value on the reading side.
        OooO0OO_2.OooO00o(data, left_data);
        OooO0OO_2.OooO00o(data, right_data);
        OooO0OO_2.OooO00o(data, rightForward_data);
        data.writeInt(left_width);
        data.writeInt(left_height);
        data.writeInt(right_width);
        data.writeInt(right_height);
        data.writeInt(rightForward_width);
        data.writeInt(rightForward_height);
        // config is written last, after all six sizes, which matches the parameter order.
        OooO0OO_2.OooO0O0(data, config);
        Parcel reply = o00oOoo0(4, data);
        FaceParcel[] faces = reply.createTypedArray(FaceParcel.CREATOR);
        reply.recycle();
        return faces;
    }

    // Transaction 3: release the remote detector
    @Override
    public final void release() throws RemoteException {
        // Sends code 3 through o00oOooo instead of o00oOoo0, with nothing written into the data
        // parcel and no reply read here.
        o00oOooo(3, o00OoOoO());
    }
}
