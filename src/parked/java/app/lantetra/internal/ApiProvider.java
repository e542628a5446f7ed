/*
 * Gives static access to the FpnvVerificationClient that its companion's getClient returns,
 * loading that class first.
 */
package app.lantetra.internal;

public abstract class ApiProvider {

    static {
        // Reading the companion makes sure the client class is initialized.
        FpnvVerificationClient.Companion companion = FpnvVerificationClient.companion;
    }

    public static FpnvVerificationClient getApi() {
        return FpnvVerificationClient.companion.getClient();
    }

}
