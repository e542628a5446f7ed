/*
 * Gathers in one interface the calls also split across MembersLoader, ChatRightsProvider and
 * TokenProvider, plus an enabled flag, a locale and a rights dialog.
 */
package app.bridge;

import android.app.Activity;

import activity.BotAdminListener;

import app.bridge.callback.MembersCallback;

import com.lanmerex.TmExtApp.bridge.bridgeinterface.ChatRightsInfo;

import java.util.Locale;

public interface ChatRightsBridge {
    ChatRightsInfo getChatRights(long dialogID,boolean defaultGet);
    /**
     * The return type is a boxed Boolean, so callers can receive null.
     */
    Boolean isEnabled();
    String getToken();
    Locale getLocale();

    void loadMembers(long chatId, MembersCallback callback);
    void showRightsDialog(Activity activity, long dialogId, BotAdminListener listener);
}
