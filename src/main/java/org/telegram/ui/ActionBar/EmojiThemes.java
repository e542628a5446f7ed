package org.telegram.ui.ActionBar;

/**
 * A chat theme picked by its emoji. Only the emoji is held yet: the chat keeps the theme it applies
 * (ChatActivity.applyTheme) and drops wallpapers loaded for a theme no longer shown.
 */
public class EmojiThemes {

    public String emoticon;

    /** The theme's name and its id on the server (ChatThemeController fills them from account.getChatThemes). */
    public String title;
    public long id;
}
