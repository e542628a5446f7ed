package phenotype;

import android.os.IInterface;

/** Marker interface for Phenotype service. */
public interface PhenotypeServiceInterface extends IInterface {}
