/*
 * Declares an abstract class that has no fields or methods.
 */
package app.billing;

public abstract class ReservedBaseFour {
}
