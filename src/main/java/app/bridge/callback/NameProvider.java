/*
 * Supplies a display name, matching the method of the same name in ChatBridge.
 */
package app.bridge.callback;

public interface NameProvider {
    String getDisplayName();
}
