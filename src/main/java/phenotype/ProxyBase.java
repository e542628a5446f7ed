/*
 * Holds a remote binder together with an interface descriptor string, so Phenotype proxies can
 * return that binder through asBinder.
 */
package phenotype;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Base class for service proxies holding the remote binder and its interface descriptor.
 */
public abstract class ProxyBase implements IInterface {

    public final IBinder binder;
    public final String descriptor;

    public ProxyBase(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }
}
