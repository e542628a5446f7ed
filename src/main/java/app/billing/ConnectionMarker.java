/*
 * Declares an empty marker interface with no methods.
 */
package app.billing;

public abstract interface ConnectionMarker {
}
