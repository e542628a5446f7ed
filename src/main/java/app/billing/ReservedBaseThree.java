/*
 * Declares an empty abstract class with nothing inside it.
 */
package app.billing;

public abstract class ReservedBaseThree {
}
