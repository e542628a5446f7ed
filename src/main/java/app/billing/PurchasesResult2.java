/*
 * Holds a response code, debug message, purchase list and sku list set once in the constructor and
 * read back through getters.
 */
package app.billing;

import java.util.List;

public final class PurchasesResult2 {

    public final int responseCode;
    public final String debugMessage;
    public final List purchases;
    public final List skus;

    public PurchasesResult2(int responseCode, String debugMessage, List purchases, List skus) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
        // Both lists are kept as passed, not copied, so later changes by the caller show through
        // the getters.
        this.purchases = purchases;
        this.skus = skus;
    }

    public final int getResponseCode() {
        return responseCode;
    }

    public final String getDebugMessage() {
        return debugMessage;
    }

    public final List getPurchases() {
        return purchases;
    }

    public final List getSkus() {
        return skus;
    }

}
