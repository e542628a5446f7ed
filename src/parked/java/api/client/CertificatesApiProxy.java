/*
 * Client-side Binder proxy for the remote interface named in the constructor. Each method writes
 * its arguments in a fixed order into a request parcel and sends it under its own transaction
 * code. It then decodes the reply as a boolean or a zzr object and recycles the reply parcel.
 */
package api.client;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import api.parcel.BinderProxy;
import api.parcel.ParcelUtils;

import com.google.android.gms.common.zzp;
import com.google.android.gms.common.zzr;
import com.google.android.gms.common.zzt;

public final class CertificatesApiProxy extends BinderProxy implements GoogleCertificatesApi {
    @Override
    public final boolean verifyCertificate(zzt query, app.lifecycle.OooO0O0_2 objectWrapper) throws RemoteException {
        Parcel data = obtainRequestParcel();
        ParcelUtils.writeParcelable(data, query);
        ParcelUtils.writeInterface(data, objectWrapper);
        // The transaction code chooses the remote method, and the argument order must match the
        // order in which the service reads them.
        Parcel reply = transactAndReadReply(5, data);
        boolean result = ParcelUtils.readBoolean(reply);
        // The result is read out before recycling, because the reply parcel must not be touched
        // after this point.
        reply.recycle();
        return result;
    }

    @Override
    public final zzr queryGoogleCertificates(zzp request) throws RemoteException {
        Parcel data = obtainRequestParcel();
        ParcelUtils.writeParcelable(data, request);
        Parcel reply = transactAndReadReply(6, data);
        zzr response = (zzr) ParcelUtils.createParcelable(reply, zzr.CREATOR);
        reply.recycle();
        return response;
    }

    @Override
    public final zzr queryTrustedCertificates(zzp request) throws RemoteException {
        Parcel data = obtainRequestParcel();
        ParcelUtils.writeParcelable(data, request);
        Parcel reply = transactAndReadReply(8, data);
        zzr response = (zzr) ParcelUtils.createParcelable(reply, zzr.CREATOR);
        reply.recycle();
        return response;
    }

    @Override
    public final boolean isGoogleSigned() throws RemoteException {
        // There are no arguments, so only the request parcel produced by obtainRequestParcel is
        // sent.
        Parcel reply = transactAndReadReply(7, obtainRequestParcel());
        boolean result = ParcelUtils.readBoolean(reply);
        reply.recycle();
        return result;
    }

    public CertificatesApiProxy(IBinder binder) {
        super(binder, "com.google.android.gms.common.internal.IGoogleCertificatesApi");
    }
}
