/*
 * Groups static notification entry points for call start, end, mute, quality, error, video and
 * state changes. Every body is empty, so none reads its arguments or calls the listener, and any
 * call order has the same lack of effect.
 */
package org.telegram.messenger.voip;

/**
 * No-op handlers taking a {@link VoIPService.StateListener}.
 */
public abstract class VoIPStateNotifier {

    public static void notifyStarted(VoIPService.StateListener listener) {
    }

    public static void notifyEnded(VoIPService.StateListener listener) {
    }

    public static void notifyMuteChanged(VoIPService.StateListener listener, boolean isMuted) {
    }

    public static void notifyQualityChanged(VoIPService.StateListener listener, int oldQuality, int newQuality) {
    }

    public static void notifyErrorCode(VoIPService.StateListener listener, int errorCode) {
    }

    public static void notifyVideoChanged(VoIPService.StateListener listener, boolean isVideoEnabled) {
    }

    public static void notifyStateCode(VoIPService.StateListener listener, int stateCode) {
    }

    public static void notifyVideoAvailableChanged(VoIPService.StateListener listener, boolean isAvailable) {
    }
}
