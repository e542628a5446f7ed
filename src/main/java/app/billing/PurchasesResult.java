/*
 * Carries a query's purchases and pending purchases; the constructor stores both list references
 * unchanged, null included.
 */
package app.billing;

import java.util.List;

/**
 * Holds the purchases and pending purchases of a purchases query.
 */
public final class PurchasesResult {

    public final List purchases;

    public final List pendingPurchases;

    /** Creates {@link PurchasesResult}. */
    public PurchasesResult(List purchases, List pendingPurchases) {
        this.purchases = purchases;
        this.pendingPurchases = pendingPurchases;
    }

    /** Returns the list of purchases. */
    public List getPurchases() {
        // Pending purchases have no getter; callers read the public field.
        return purchases;
    }
}
