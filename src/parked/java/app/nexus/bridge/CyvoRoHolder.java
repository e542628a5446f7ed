/*
 * Exposes a single shared instance that serves as an AuthUrlProvider.
 */
package app.nexus.bridge;

import app.bridge.callback.AuthUrlProvider;

public final class CyvoRoHolder implements AuthUrlProvider {
    public static final CyvoRoHolder INSTANCE = new CyvoRoHolder();
}
