/*
 * Declares an empty abstract base class with no members or behaviour.
 */
package app.billing;

public abstract class ReservedBaseOne {
}
