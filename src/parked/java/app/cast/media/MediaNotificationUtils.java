/*
 * Chooses, for a seek action of a given length, which of several values configured in
 * NotificationOptions to use, and asks a NotificationActionsProvider for the notification's
 * actions and compact-view indices. The four selectors share one pattern: read a default value,
 * then replace it only on an exact 10000 or 30000 millisecond match. The two provider wrappers
 * turn a RemoteException into a logged failure and a null result. The static logger is the only
 * shared state, and the methods can be called in any order.
 */
package app.cast.media;

import android.os.RemoteException;

import cast.media.Logger2;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import java.util.List;

import cast.media2.NotificationActionsProvider;

/**
 * Utility functions for the media notification.
 */
public abstract class MediaNotificationUtils {
    /**
     * Shared by both provider wrappers, which log the failed method name and the provider's simple
     * class name through it.
     */
    public static final Logger2 logger = new Logger2("MediaSessionUtils");

    /**
     * Picks the value set in the options for a seek action of the given length:
     * one for 10 seconds, one for 30 seconds and a default for any other length.
     *
     * @param options Notification options holding the values.
     * @param type Length of the seek action in milliseconds.
     * @return The matching value from the options.
     */
    public static int getRewindOrForwardIcon(NotificationOptions options, long type) {
        // The default getter always runs first, even when a later branch replaces its value. A
        // length of 15000 or 10001 matches neither branch and keeps this default.
        int icon = options.o0000OOO();
        // The match is exact: 10000 takes this branch, while 9999 falls through to the default.
        if (type == 10000) {
            icon = options.o0000OO0();
        } else if (type == 30000) {
            icon = options.o0000OO();
        }
        return icon;
    }

    /**
     * Picks the value set in the options for a seek action of the given length:
     * one for 10 seconds, one for 30 seconds and a default for any other length.
     *
     * @param options Notification options holding the values.
     * @param type Length of the seek action in milliseconds.
     * @return The matching value from the options.
     */
    public static int getRewindOrForwardTitle(NotificationOptions options, long type) {
        // Same selection as the icon: for example, a length of 30000 returns o000() and 20000
        // returns o000O000().
        int title = options.o000O000();
        if (type == 10000) {
            title = options.o0000ooO();
        } else if (type == 30000) {
            title = options.o000();
        }
        return title;
    }

    /**
     * Picks the value set in the options for a seek action of the given length:
     * one for 10 seconds, one for 30 seconds and a default for any other length.
     *
     * @param options Notification options holding the values.
     * @param type Length of the seek action in milliseconds.
     * @return The matching value from the options.
     */
    public static int getRewindOrForwardContentDescription(NotificationOptions options, long type) {
        // Any length other than exactly 10000 or 30000, including 0 or a negative value, returns
        // this default.
        int contentDescription = options.o0000o0();
        if (type == 10000) {
            contentDescription = options.o0000Oo();
        } else if (type == 30000) {
            contentDescription = options.o0000OoO();
        }
        return contentDescription;
    }

    /**
     * Picks the value set in the options for a seek action of the given length:
     * one for 10 seconds, one for 30 seconds and a default for any other length.
     *
     * @param options Notification options holding the values.
     * @param type Length of the seek action in milliseconds.
     * @return The matching value from the options.
     */
    public static int getRewindOrForwardSmallIcon(NotificationOptions options, long type) {
        // Each branch reads its own options getter, so changing one selector never affects the
        // others.
        int smallIcon = options.o000O00();
        if (type == 10000) {
            smallIcon = options.o000O0O();
        } else if (type == 30000) {
            smallIcon = options.o000Oo0();
        }
        return smallIcon;
    }

    /**
     * Retrieves the indices of compact view notification actions.
     *
     * @param actionsProvider The actions provider to ask.
     * @return Indices of compact view notification actions, or null if the call failed.
     */
    public static int[] getCompactViewActionIndices(NotificationActionsProvider actionsProvider) {
        try {
            // A RemoteException from the provider is caught below, and the method returns null
            // instead of throwing.
            return actionsProvider.getCompactViewIndices();
        } catch (RemoteException e) {
            logger.logException(
                    e,
                    "Unable to call %s on %s.",
                    "getCompactViewActionIndices",
                    NotificationActionsProvider.class.getSimpleName());
            // Callers must check for null before indexing into the result, because the exception
            // is not rethrown.
            return null;
        }
    }

    /**
     * Retrieves the notification actions.
     *
     * @param actionsProvider The actions provider to ask.
     * @return List of notification actions, or null if the call failed.
     */
    public static List getNotificationActions(
            NotificationActionsProvider actionsProvider) {
        try {
            // A RemoteException is logged with the same message format as above, and the method
            // returns null.
            return actionsProvider.getNotificationActions();
        } catch (RemoteException e) {
            logger.logException(
                    e,
                    "Unable to call %s on %s.",
                    "getNotificationActions",
                    NotificationActionsProvider.class.getSimpleName());
            // A null result means the call failed, which is different from an empty list.
            return null;
        }
    }
}
