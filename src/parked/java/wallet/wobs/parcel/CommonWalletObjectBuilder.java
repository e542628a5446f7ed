/*
 * Fluent wrapper around an existing CommonWalletObject. setId writes the id field o000000
 * directly, and build returns that same object, not a copy.
 */
package wallet.wobs.parcel;

import com.google.android.gms.wallet.wobs.CommonWalletObject;

public final class CommonWalletObjectBuilder {
    public final CommonWalletObject walletObject;

    // marker is not used
    public CommonWalletObjectBuilder(CommonWalletObject walletObject, WalletBuilderBase marker) {
        this.walletObject = walletObject;
    }

    public final CommonWalletObjectBuilder setId(String id) {
        this.walletObject.o000000 = id;
        // Returning this lets calls chain.
        return this;
    }

    public final CommonWalletObject build() {
        return this.walletObject;
    }
}
