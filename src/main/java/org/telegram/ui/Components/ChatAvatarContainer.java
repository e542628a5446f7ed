package org.telegram.ui.Components;

import org.telegram.ui.ChatActivity;
import org.telegram.ui.ProfileActivity;

/**
 * The chat header's title part: shows the chat's title and opens its profile (the header's tap
 * opens the same).
 */
public class ChatAvatarContainer {

    private final ChatActivity chatActivity;

    public ChatAvatarContainer(ChatActivity chatActivity) {
        this.chatActivity = chatActivity;
    }

    public void setTitle(CharSequence title) {
        if (chatActivity.getActionBar() != null) {
            chatActivity.getActionBar().setTitle(title);
        }
    }

    /**
     * The chat's profile; savedView: Saved Messages' profile shown as chats (the messages
     * controller's setSavedViewAs is set by the caller).
     */
    public void openProfile(boolean byAvatar, boolean fromChatAnimation, boolean savedView) {
        if (chatActivity.currentUser != null || chatActivity.currentChat != null) {
            chatActivity.presentFragment(ProfileActivity.of(chatActivity.getDialogId()));
        }
    }

    /** The view that stands for the header's avatar: the header shows no picture here, so the action bar holding the title. */
    public android.view.View getAvatarImageView() {
        return chatActivity.getActionBar();
    }
}
