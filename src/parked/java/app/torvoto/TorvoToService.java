/*
 * Client side of a Binder service with three credential operations: create, get and clear.
 * asInterface picks a local implementation or wraps a remote binder in the nested proxy. Each
 * proxy method writes the request and its callback binder into a parcel and sends it under a fixed
 * code. No reply is read here, and results arrive later through the callback's own transaction 1.
 */
package app.torvoto;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.auth.blockstore.restorecredential.ClearRestoreCredentialRequest;
import com.google.android.gms.auth.blockstore.restorecredential.CreateRestoreCredentialRequest;
import com.google.android.gms.auth.blockstore.restorecredential.GetRestoreCredentialRequest;

import app.ipc.BinderStub;
import app.ipc.ParcelUtils;
import app.ipc.StubProxy;

public interface TorvoToService extends IInterface {

    void createTorvoTo(CreateRestoreCredentialRequest createTorvoToRequest, CreateCallback createCallback);

    void getTorvoTo(GetRestoreCredentialRequest getTorvoToRequest, GetCallback getCallback);

    void clearTorvoTo(ClearRestoreCredentialRequest clearTorvoToRequest, ClearCallback clearCallback);

    public static abstract class TorvoToServiceStub extends BinderStub implements TorvoToService {
        /**
         * A null binder yields null; an object of this interface in the same process is returned
         * directly, and anything else is wrapped in a proxy that uses the service descriptor.
         */
        public static TorvoToService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.auth.blockstore.restorecredential.internal.ITorvoToService");
            if (queryLocalInterface instanceof TorvoToService) {
                return (TorvoToService) queryLocalInterface;
            }
            return new TorvoToServiceProxy(iBinder);
        }

        protected TorvoToServiceStub() {
            super(null);
        }

        /**
         * Marshals calls to a remote service; these transaction codes must match the ones the
         * server dispatches on.
         */
        public static class TorvoToServiceProxy extends StubProxy implements TorvoToService {
            public TorvoToServiceProxy(IBinder iBinder) {
                super(iBinder, "com.google.android.gms.auth.blockstore.restorecredential.internal.ITorvoToService");
            }

            @Override
            public void createTorvoTo(CreateRestoreCredentialRequest createTorvoToRequest, CreateCallback createCallback) {
                // The parcel holds the request, then the callback as a binder the service can call
                // back through; code 3 is create.
                Parcel obtainParcel = obtainParcel();
                ParcelUtils.writeParcelable(obtainParcel, createTorvoToRequest);
                ParcelUtils.writeStrongInterface(obtainParcel, createCallback);
                transact(3, obtainParcel);
            }

            @Override
            public void getTorvoTo(GetRestoreCredentialRequest getTorvoToRequest, GetCallback getCallback) {
                // Same layout as create, sent under code 2.
                Parcel obtainParcel = obtainParcel();
                ParcelUtils.writeParcelable(obtainParcel, getTorvoToRequest);
                ParcelUtils.writeStrongInterface(obtainParcel, getCallback);
                transact(2, obtainParcel);
            }

            @Override
            public void clearTorvoTo(ClearRestoreCredentialRequest clearTorvoToRequest, ClearCallback clearCallback) {
                // Same layout again under code 4; the three codes keep each operation distinct on
                // the server.
                Parcel obtainParcel = obtainParcel();
                ParcelUtils.writeParcelable(obtainParcel, clearTorvoToRequest);
                ParcelUtils.writeStrongInterface(obtainParcel, clearCallback);
                transact(4, obtainParcel);
            }
        }
    }
}
