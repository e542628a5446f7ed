/*
 * Declares an interface with no methods or constants.
 */
package app.billing;

public interface ReservedMarkerInterface {
}
