/*
 * Empty interface that declares no methods, usable only as a type marker.
 */
package api.client;

public interface ConnectionCallbacks {
}
