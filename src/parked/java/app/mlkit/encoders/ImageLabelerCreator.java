/*
 * Declares a binder interface with one call that takes a wrapped object and a parcelable and
 * returns an ImageLabeler.
 */
package app.mlkit.encoders;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.internal.mlkit_vision_label.zzol;

import o0000o0o.OooO0O0_2;

public interface ImageLabelerCreator extends IInterface {
    ImageLabeler newImageLabeler(OooO0O0_2 objectWrapper, zzol parcelable) throws RemoteException;
}
