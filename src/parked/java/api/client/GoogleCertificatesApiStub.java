/*
 * Binder stub base for GoogleCertificatesApi. If the binder is local and already implements the
 * interface, asInterface returns that object directly; otherwise it wraps the binder in a
 * CertificatesApiProxy.
 */
package api.client;

import android.os.IBinder;
import android.os.IInterface;

public abstract class GoogleCertificatesApiStub extends binder.BinderStub
	implements GoogleCertificatesApi {

    public static GoogleCertificatesApi asInterface(IBinder iBinder) {
        // A null binder gives null, not a proxy.
        if (iBinder == null) return null;
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.IGoogleCertificatesApi");
        if (queryLocalInterface instanceof GoogleCertificatesApi) {
            return (GoogleCertificatesApi) queryLocalInterface;
        }
        return new CertificatesApiProxy(iBinder);
    }

    protected GoogleCertificatesApiStub() {
        super(null);
    }
}
