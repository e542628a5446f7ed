/*
 * Holds static fallbacks for ChatActivityDelegate events. Each takes the delegate plus that
 * event's arguments, ignores them all and returns at once, so every call here does nothing.
 */
package org.telegram.ui;

public abstract class ChatActivityDelegateDefaults {
    public static void onDefaultEvent(ChatActivity.ChatActivityDelegate chatActivityDelegate) {
    }

    public static void onDefaultTextEvent(ChatActivity.ChatActivityDelegate chatActivityDelegate, String text) {
    }

    public static void onDefaultIndexEvent(ChatActivity.ChatActivityDelegate chatActivityDelegate, int i) {
    }

    public static void onDefaultFlagsEvent(ChatActivity.ChatActivityDelegate chatActivityDelegate, boolean first, boolean second) {
    }
}
