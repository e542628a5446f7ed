/*
 * Provides static no-op versions of the session listener callbacks. Each one takes the listener as
 * its first argument and returns without reading or changing the listener or any other argument.
 */
package org.telegram.utils.twidget;

import org.json.JSONObject;

// Empty default bodies for the WidgetSandboxSession.Listener callbacks.
public abstract class WidgetSessionEvents {
    public static void onConfigReceived(WidgetSandboxSession.Listener listener, JSONObject config) {}

    public static void onWarning(WidgetSandboxSession.Listener listener, String message) {}

    public static void onInfo(WidgetSandboxSession.Listener listener, String message) {}

    /**
     * The sequence number, sender and claim flag are accepted and dropped, and nothing is
     * recorded.
     */
    public static void onMessageSent(WidgetSandboxSession.Listener listener, long seqNum, String from, boolean canClaim) {}

    public static void onEventReceived(WidgetSandboxSession.Listener listener, long seqNum, JSONObject data) {}

    public static void onNamedEvent(WidgetSandboxSession.Listener listener, String eventKey, JSONObject json) {}

    /**
     * The provider flag is ignored, so both true and false leave everything unchanged.
     */
    public static void onStateChanged(WidgetSandboxSession.Listener listener, boolean isProviderUriSet) {}
}
