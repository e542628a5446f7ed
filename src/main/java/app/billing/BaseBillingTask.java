/*
 * Empty abstract base type with no state or behavior.
 */
package app.billing;

public abstract class BaseBillingTask {
}
