/*
 * Receives the outcome of a bot-admin add: a success flag and message.
 */
package app.bridge.botadmin;

public interface BotAdminCallback {
    void onAddBotAdminIntoChat(boolean success, String message);
}
