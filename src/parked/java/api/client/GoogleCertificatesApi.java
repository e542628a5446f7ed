/*
 * Binder interface with four calls. One sends a zzt with an ObjectWrapper and returns a boolean,
 * two send a zzp and return a zzr, and one takes no arguments; each may throw RemoteException.
 */
package api.client;

import android.os.IInterface;
import android.os.RemoteException;

import app.lifecycle.ObjectWrapper;

import com.google.android.gms.common.zzp;
import com.google.android.gms.common.zzr;
import com.google.android.gms.common.zzt;

public interface GoogleCertificatesApi extends IInterface {
    boolean verifyCertificate(zzt request, ObjectWrapper callback) throws RemoteException;

    zzr queryGoogleCertificates(zzp request) throws RemoteException;

    zzr queryTrustedCertificates(zzp request) throws RemoteException;

    boolean isGoogleSigned() throws RemoteException;
}
