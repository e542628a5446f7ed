/*
 * Binder interface for a face detector: detectFaces works on one wrapped image,
 * detectFacesFromFrames works on three wrapped frames with their own sizes, and release ends the
 * detector.
 */
package face.detector.client;

import android.os.IInterface;
import android.os.RemoteException;

import app.lifecycle.ObjectWrapper;
import com.google.android.gms.internal.vision.zzs;
import com.google.android.gms.vision.face.internal.client.FaceParcel;

public interface NativeFaceDetector extends IInterface {
    FaceParcel[] detectFaces(ObjectWrapper image, zzs options) throws RemoteException;

    /**
     * Each frame's width and height follow the wrappers in the same left, right, rightForward
     * order, and the zzs options come last. Both detection calls return FaceParcel arrays.
     */
    FaceParcel[] detectFacesFromFrames(
        ObjectWrapper left, 
        ObjectWrapper right, 
        ObjectWrapper rightForward, 
        int leftWidth, 
        int leftHeight, 
        int rightWidth, 
        int rightHeight, 
        int rightForwardWidth, 
        int rightForwardHeight, 
        zzs options
    ) throws RemoteException;

    void release() throws RemoteException;
}
