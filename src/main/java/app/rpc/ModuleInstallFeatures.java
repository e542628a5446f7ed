/*
 * Defines the moduleinstall Feature at version 7 and a one-element array holding it.
 */
package app.rpc;

import com.google.android.gms.common.Feature;

public abstract class ModuleInstallFeatures {
    public static final Feature MODULE_INSTALL_FEATURE = new Feature("moduleinstall", 7);
    public static final Feature[] MODULE_INSTALL_FEATURES = {MODULE_INSTALL_FEATURE};
}
