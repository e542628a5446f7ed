/*
 * How long cached media is kept: the keep-media periods and their length in seconds.
 */
package org.telegram.messenger;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Map;

public class CacheByChatsController {

    public static final int KEEP_MEDIA_ONE_DAY = 0;
    public static final int KEEP_MEDIA_ONE_WEEK = 1;
    public static final int KEEP_MEDIA_ONE_MONTH = 2;
    public static final int KEEP_MEDIA_FOREVER = 3;

    /** The period's length in seconds; forever is Integer.MAX_VALUE. */
    public static int getDaysInSeconds(int keepMedia) {
        switch (keepMedia) {
            case KEEP_MEDIA_ONE_DAY:
                return 60 * 60 * 24;
            case KEEP_MEDIA_ONE_WEEK:
                return 60 * 60 * 24 * 7;
            case KEEP_MEDIA_ONE_MONTH:
                return 60 * 60 * 24 * 30;
            default:
                return Integer.MAX_VALUE;
        }
    }

    /** Keep-media exceptions: a chat's own period ("keep_media_exc_<dialog id>" in the main settings). */
    public static final String KEY_KEEP_MEDIA_EXCEPTION = "keep_media_exc_";

    /** The chats of a kind (0 private chats, 1 groups, 2 channels) that keep media for a period of their own: dialog id, period. */
    public static ArrayList<long[]> getKeepMediaExceptions(int account, int type) {
        ArrayList<long[]> exceptions = new ArrayList<>();
        for (Map.Entry<String, ?> entry : MessagesController.getInstance(account).getMainSettings().getAll().entrySet()) {
            if (!entry.getKey().startsWith(KEY_KEEP_MEDIA_EXCEPTION) || !(entry.getValue() instanceof Integer)) {
                continue;
            }
            long did;
            try {
                did = Long.parseLong(entry.getKey().substring(KEY_KEEP_MEDIA_EXCEPTION.length()));
            } catch (NumberFormatException e) {
                continue;
            }
            if (org.telegram.ui.NotificationsCustomSettingsActivity.typeOf(account, did) == type) {
                exceptions.add(new long[]{did, (Integer) entry.getValue()});
            }
        }
        exceptions.sort((a, b) -> Long.compare(a[0], b[0]));
        return exceptions;
    }

    /** Sets a chat's own keep-media period (a KEEP_MEDIA_* value), or removes it (null). */
    public static void setKeepMediaException(int account, long dialogId, Integer keepMedia) {
        SharedPreferences.Editor editor = MessagesController.getInstance(account).getMainSettings().edit();
        if (keepMedia == null) {
            editor.remove(KEY_KEEP_MEDIA_EXCEPTION + dialogId);
        } else {
            editor.putInt(KEY_KEEP_MEDIA_EXCEPTION + dialogId, keepMedia);
        }
        editor.apply();
    }
}
