/*
 * Abstract class without any members, usable only as a common supertype.
 */
package app.base2;

public abstract class BaseMarkerB {
}
