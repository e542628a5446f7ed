/*
 * A short sample chat (an incoming question and an outgoing answer) drawn with ChatMessageCells,
 * so screens that change how messages look (the font size slider) show the result at once.
 * type 0 is the font-size preview, the only kind the app shows.
 */
package org.telegram.ui.Cells;

import android.content.Context;
import android.widget.LinearLayout;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.INavigationLayout;
import org.telegram.ui.Components.LayoutHelper;

public class ThemePreviewMessagesCell extends LinearLayout {

    public static final int TYPE_TEXT_SIZE = 0;

    private final INavigationLayout parentLayout;
    private final int type;
    private final ChatMessageCell[] cells = new ChatMessageCell[2];

    public ThemePreviewMessagesCell(Context context, INavigationLayout parentLayout, int type) {
        super(context);
        this.parentLayout = parentLayout;
        this.type = type;
        setOrientation(VERTICAL);
        setPadding(0, 0, 0, org.telegram.messenger.AndroidUtilities.dp(11));
        int date = (int) (System.currentTimeMillis() / 1000) - 60 * 60;
        cells[0] = addMessage(context, LocaleController.getString(R.string.FontSizePreviewLine1), false, date);
        cells[1] = addMessage(context, LocaleController.getString(R.string.FontSizePreviewLine2), true, date + 60);
    }

    private ChatMessageCell addMessage(Context context, String text, boolean out, int date) {
        TLRPC.TL_message message = new TLRPC.TL_message();
        message.message = text;
        message.out = out;
        message.date = date;
        ChatMessageCell cell = new ChatMessageCell(context);
        cell.setMessageObject(new MessageObject(UserConfig.selectedAccount, message, true));
        addView(cell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        return cell;
    }

    /** The preview's message cells, top to bottom. */
    public ChatMessageCell[] getCells() {
        return cells;
    }

    @Override
    public void invalidate() {
        super.invalidate();
        for (ChatMessageCell cell : cells) {
            cell.invalidate();
        }
    }
}
