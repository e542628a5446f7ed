package org.telegram.messenger;

import android.text.TextUtils;

import org.telegram.tgnet.TLRPC;

/**
 * Names and kinds of users: display name, public username, self, deleted, bot, the service account
 * and the replies bot.
 */
public class UserObject {

    /** The account that sends service notifications. */
    public static final long SERVICE_USER_ID = 777000;
    /** The bot that forwards replies to channel comments. */
    public static final long REPLY_BOT_ID = 1271266957L;

    public static boolean isDeleted(TLRPC.User user) {
        return user == null || user.deleted;
    }

    public static boolean isUserSelf(TLRPC.User user) {
        return user != null && user.self;
    }

    public static boolean isBot(TLRPC.User user) {
        return user != null && user.bot;
    }

    public static boolean isService(long userId) {
        return userId == SERVICE_USER_ID;
    }

    public static boolean isReplyUser(TLRPC.User user) {
        return user != null && user.id == REPLY_BOT_ID;
    }

    /** "First Last", or whichever of the two is set, or the phone number; "Deleted Account" for a deleted user. */
    public static String getUserName(TLRPC.User user) {
        if (user == null || isDeleted(user)) {
            return LocaleController.getString(R.string.UserObjectDeletedAccount);
        }
        String name = formatName(user.first_name, user.last_name);
        if (name.length() != 0 || TextUtils.isEmpty(user.phone)) {
            return name;
        }
        return "+" + user.phone;
    }

    private static String formatName(String firstName, String lastName) {
        firstName = firstName == null ? "" : firstName.trim();
        lastName = lastName == null ? "" : lastName.trim();
        if (firstName.isEmpty()) {
            return lastName;
        }
        if (lastName.isEmpty()) {
            return firstName;
        }
        return firstName + " " + lastName;
    }

    /** The first name, else the last name, else "Deleted Account". */
    public static String getFirstName(TLRPC.User user) {
        if (user == null || isDeleted(user)) {
            return LocaleController.getString(R.string.UserObjectDeletedAccount);
        }
        String name = user.first_name;
        if (TextUtils.isEmpty(name)) {
            name = user.last_name;
        }
        return TextUtils.isEmpty(name) ? LocaleController.getString(R.string.UserObjectDeletedAccount) : name.trim();
    }

    /** Only the first word of the first name, for places too narrow for a full name. */
    public static String getForcedFirstName(TLRPC.User user) {
        String name = getFirstName(user);
        int space = name.indexOf(' ');
        return space > 0 ? name.substring(0, space) : name;
    }

    public static String getPublicUsername(TLRPC.User user) {
        return getPublicUsername(user, false);
    }

    /** The user's public username, or null when there is none. editable is kept for callers. */
    public static String getPublicUsername(TLRPC.User user, boolean editable) {
        if (user == null || TextUtils.isEmpty(user.username)) {
            return null;
        }
        return user.username;
    }

    public static boolean hasPublicUsername(TLRPC.User user, String username) {
        return user != null && username != null && user.username != null && user.username.equalsIgnoreCase(username);
    }

    /** The custom emoji shown as the user's status, or null when none or when it has expired. */
    public static Long getEmojiStatusDocumentId(TLRPC.User user) {
        if (user == null || !(user.emoji_status instanceof TLRPC.TL_emojiStatus)) {
            return null;
        }
        int until = user.emoji_status.until;
        if (until != 0 && until <= System.currentTimeMillis() / 1000) {
            return null;
        }
        return user.emoji_status.document_id;
    }

    /** Whether user is a bot shown as a forum whose topics its users may create and edit. */
    public static boolean isBotForumWithEditableTopics(TLRPC.User user) {
        return user != null && user.bot && user.bot_forum_view && user.bot_forum_can_manage_topics;
    }
}
