/*
 * Stateless singleton implementing BridgeMarker; it declares no fields or methods of its own.
 */
package app.cyvoro.stub;

import app.bridge.callback.BridgeMarker;

public final class NoOpCyvoRoInfoCache implements BridgeMarker {
    public static final NoOpCyvoRoInfoCache INSTANCE = new NoOpCyvoRoInfoCache();

    private NoOpCyvoRoInfoCache() {
    }
}
