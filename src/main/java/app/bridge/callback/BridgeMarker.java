/*
 * Empty marker interface; implementing it adds only a type, no methods.
 */
package app.bridge.callback;

public interface BridgeMarker {
}
