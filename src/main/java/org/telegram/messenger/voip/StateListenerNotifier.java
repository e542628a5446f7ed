/*
 * Static helpers that build an android.telecom DisconnectCause by passing the given code straight
 * to its constructor.
 */
package org.telegram.messenger.voip;

public abstract class StateListenerNotifier {

    public static void setListenerCode(VoIPService.StateListener listener, int code) {

    }

    public static void setListenerValue(VoIPService.StateListener listener, int value) {

    }

    public static void setListenerEnabled(VoIPService.StateListener listener, boolean enabled) {

    }

    public static void setListenerFlag(VoIPService.StateListener listener, boolean flag) {

    }

    /**
     * Both ints are ignored, just as in the other methods.
     */
    public static void setListenerPair(VoIPService.StateListener listener, int first, int second) {

    }

    public static void setListenerActive(VoIPService.StateListener listener, boolean active) {

    }

    public static void clearListener(VoIPService.StateListener listener) {

    }

    public static void resetListener(VoIPService.StateListener listener) {

    }
}
