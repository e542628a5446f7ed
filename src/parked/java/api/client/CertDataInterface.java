/*
 * Binder interface giving a certificate wrapper and a version number, each a remote call.
 */
package api.client;

import android.os.IInterface;
import android.os.RemoteException;

import app.lifecycle.ObjectWrapper;

public interface CertDataInterface extends IInterface {
    ObjectWrapper getCertificate() throws RemoteException;

    int getVersion() throws RemoteException;
}
