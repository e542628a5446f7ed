/*
 * Declares an empty abstract class that holds no fields or methods.
 */
package app.billing;

public abstract class ReservedBaseTwo {
}
