package org.telegram.messenger;

/**
 * Which costly effects (animations, blur, autoplay) are on. The choice is one bit mask kept in the
 * global settings under "lite_mode"; everything is on until the user turns something off.
 */
public class LiteMode {

    /** Blurred glass behind the chat's bars and menus. */
    public static final int FLAG_CHAT_BLUR = 1 << 8;

    public static final int ENABLED_ALL = 0xFFFFFFFF;

    private static final String KEY = "lite_mode";

    /** The mask of effects that are on. */
    public static int getValue() {
        return MessagesController.getGlobalMainSettings().getInt(KEY, ENABLED_ALL);
    }

    public static void setAllFlags(int flags) {
        MessagesController.getGlobalMainSettings().edit().putInt(KEY, flags).apply();
    }

    /** True when any of the effects in flags is on. */
    public static boolean isEnabled(int flags) {
        return (getValue() & flags) != 0;
    }
}
