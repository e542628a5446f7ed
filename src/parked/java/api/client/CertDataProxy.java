/*
 * Calling side of ICertData. Each method sends its transaction code through transactAndRead, reads
 * the single reply value and recycles the reply parcel.
 */
package api.client;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.lifecycle.ObjectWrapper;
import binder.BinderProxy;

public final class CertDataProxy extends BinderProxy implements CertDataInterface {

    public CertDataProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.common.internal.ICertData");
    }

    @Override
    public final ObjectWrapper getCertificate() throws RemoteException {
        // Code 1 matches CertDataStub's certificate case, and the returned binder is wrapped
        // through ObjectWrapperStub.asInterface.
        Parcel parcel = transactAndRead(1, obtainParcel());
        ObjectWrapper iw = ObjectWrapper.ObjectWrapperStub.asInterface(parcel.readStrongBinder());
        // The reply is recycled only after its value has been read, since the parcel must not be
        // used once it is returned.
        parcel.recycle();
        return iw;
    }

    @Override
    public final int getVersion() throws RemoteException {
        Parcel obtainAndWriteInterfaceToken = obtainParcel();
        // Code 2 matches the stub's version case, whose reply holds a single int.
        Parcel transactAndReadException = transactAndRead(2, obtainAndWriteInterfaceToken);
        int readInt = transactAndReadException.readInt();
        transactAndReadException.recycle();
        return readInt;
    }
}
