/*
 * Declares an empty interface with no methods to implement.
 */
package app.billing;

public interface BillingCallback {
}
