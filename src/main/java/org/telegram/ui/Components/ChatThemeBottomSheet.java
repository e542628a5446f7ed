package org.telegram.ui.Components;

import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ChatThemeController;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.tgnet.ResultCallback;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.EmojiThemes;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ChatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat's themes (the header menu's Chat themes): "Reset to default", then each chat theme of
 * the account (its emoji and name), the chat's own marked. A tap gives the chat that theme
 * (messages.setChatTheme), applies it to the open chat and closes the sheet.
 */
public class ChatThemeBottomSheet extends BottomSheet {

    /** A theme row: the theme (null: none) and whether the chat has it. */
    public static class ChatThemeItem {
        public final EmojiThemes chatTheme;
        public boolean isSelected;

        public ChatThemeItem(EmojiThemes chatTheme) {
            this.chatTheme = chatTheme;
        }
    }

    private final ChatActivity chatActivity;
    public final ArrayList<ChatThemeItem> items = new ArrayList<>();
    private final LinearLayout listLayout;

    public ChatThemeBottomSheet(ChatActivity chatActivity) {
        super(chatActivity.getParentActivity(), false, chatActivity.getResourceProvider());
        this.chatActivity = chatActivity;
        setTitle(LocaleController.getString(R.string.ChatThemes));
        listLayout = new LinearLayout(getContext());
        listLayout.setOrientation(LinearLayout.VERTICAL);
        setCustomView(listLayout);
        ChatThemeController.getInstance(currentAccount).requestAllChatThemes(new ResultCallback<List<EmojiThemes>>() {
            @Override
            public void onComplete(List<EmojiThemes> themes) {
                fillItems(themes);
            }

            @Override
            public void onError(TLRPC.TL_error error) {
                BulletinFactory.of(chatActivity).showForError(error);
            }
        });
    }

    private void fillItems(List<EmojiThemes> themes) {
        String current = ChatThemeController.getInstance(currentAccount).getDialogTheme(chatActivity.getDialogId());
        items.clear();
        items.add(new ChatThemeItem(null));
        for (EmojiThemes theme : themes) {
            items.add(new ChatThemeItem(theme));
        }
        listLayout.removeAllViews();
        for (ChatThemeItem item : items) {
            item.isSelected = item.chatTheme == null ? current == null : item.chatTheme.emoticon.equals(current);
            TextView row = new TextView(getContext());
            row.setText(item.chatTheme == null ? LocaleController.getString(R.string.ChatThemeReset) : item.chatTheme.emoticon + " " + item.chatTheme.title);
            row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            row.setTextColor(getThemedColor(item.isSelected ? Theme.key_windowBackgroundWhiteBlueText : Theme.key_windowBackgroundWhiteBlackText));
            row.setPadding(AndroidUtilities.dp(21), AndroidUtilities.dp(12), AndroidUtilities.dp(21), AndroidUtilities.dp(12));
            row.setOnClickListener(v -> pick(item));
            listLayout.addView(row, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        }
    }

    /** Gives the chat the row's theme; once the server has it, the open chat applies it and the sheet closes. */
    private void pick(ChatThemeItem item) {
        ChatThemeController.getInstance(currentAccount).setDialogTheme(chatActivity.getDialogId(), item.chatTheme == null ? null : item.chatTheme.emoticon, new ResultCallback<Boolean>() {
            @Override
            public void onComplete(Boolean result) {
                ChatActivity.applyTheme(chatActivity, item.chatTheme);
                dismiss();
            }

            @Override
            public void onError(TLRPC.TL_error error) {
                BulletinFactory.of(chatActivity).showForError(error);
            }
        });
    }
}
