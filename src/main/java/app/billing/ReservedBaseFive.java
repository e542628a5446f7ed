/*
 * Declares an empty abstract class with no members.
 */
package app.billing;

public abstract class ReservedBaseFive {
}
