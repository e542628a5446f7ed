/*
 * Single-method contract for adding a bot admin, reported through BotAdminCallback.
 */
package app.bridge.botadmin;

import android.app.Activity;

public interface BotAdminAdder {
    void addBotAdmin(Activity activity, long chatId, BotAdminCallback callback);
}
