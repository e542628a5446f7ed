/*
 * Declares an empty abstract class with no fields or methods.
 */
package app.billing;

public abstract class BillingServiceBase {
}
