/*
 * Wraps a raw binder as a PhenotypeServiceInterface and fixes its descriptor to the Phenotype
 * service name.
 */
package phenotype;

import android.os.IBinder;

public final class PhenotypeServiceProxy extends ProxyBase implements PhenotypeServiceInterface {
    public PhenotypeServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.phenotype.internal.IPhenotypeService");
    }
}
