/*
 * Requests bot admin rights in the chat with the given ID and reports the result to the callback.
 */
package activity;

import android.app.Activity;

public interface BotAdminRequester {

    void requestBotAdmin(Activity activity, long chatId, BotAdminListener callback);
}
