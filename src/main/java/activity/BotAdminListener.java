/*
 * Receives whether the bot was already an admin and a title or username for the chat.
 */
package activity;

public interface BotAdminListener {

    void onAddBotAdminIntoChat(boolean isBotAlreadyAdmin, String chatTitleOrUsername);
}
