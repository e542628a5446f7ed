/*
 * Binder interface whose single call turns a data folder wrapper and zzf options into a
 * NativeFaceDetector.
 */
package face.detector.client;

import android.os.IInterface;
import android.os.RemoteException;

import app.lifecycle.ObjectWrapper;
import com.google.android.gms.vision.face.internal.client.zzf;

public interface NativeFaceDetectorCreator extends IInterface {
    NativeFaceDetector createDetector(ObjectWrapper dataFolder, zzf options) throws RemoteException;
}
