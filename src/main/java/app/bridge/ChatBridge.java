/*
 * Declares the chat operations the app uses through one interface, including those split out in
 * the smaller bridge interfaces; addBotAdmin and requestRights answer through callbacks, the rest
 * return directly.
 */
package app.bridge;

import android.app.Activity;

import app.bridge.botadmin.BotAdminCallback;
import app.bridge.callback.ListResultCallback;

import com.lanmerex.TmExtApp.bridge.bridgeinterface.ChatRightsInfo;

import java.util.Locale;

public interface ChatBridge {
    ChatRightsInfo getChatRights(long chatId, boolean force);

    Boolean isAdmin();

    void addBotAdmin(Activity activity, long chatId, BotAdminCallback callback);

    void requestRights(long chatId, ListResultCallback callback);

    Locale getLocale();

    String getDisplayName();
}
