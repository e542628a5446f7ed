/*
 * Supplies static no-op bodies for every message event callback. Each method takes the events
 * target and the message first, then that event's own data. It returns without reading or changing
 * any of them.
 */
package org.telegram.utils.twidget;

import org.json.JSONObject;

// Empty default bodies for the WidgetSandboxMessage.Events callbacks.
public abstract class WidgetMessageEvents {
    public static void onMessageText(WidgetSandboxMessage.Events events, WidgetSandboxMessage msg, String text) {}

    public static void onMessageStarted(WidgetSandboxMessage.Events events, WidgetSandboxMessage msg) {}

    /**
     * The size, sender and claim flag are accepted but never stored or forwarded.
     */
    public static void onMessageSending(WidgetSandboxMessage.Events events, WidgetSandboxMessage msg, long size, String from,
            boolean canClaim) {}

    public static void onMessageDelivered(WidgetSandboxMessage.Events events, WidgetSandboxMessage msg) {}

    /**
     * Neither contentLength nor contentInfo is read, so a null contentInfo causes no failure here.
     */
    public static void onMessageData(WidgetSandboxMessage.Events events, WidgetSandboxMessage msg, long contentLength,
            JSONObject contentInfo) {}

    public static void onMessageEvent(WidgetSandboxMessage.Events events, WidgetSandboxMessage msg, String eventKey,
            JSONObject json) {}

    public static void onMessageRead(WidgetSandboxMessage.Events events, WidgetSandboxMessage msg) {}
}
