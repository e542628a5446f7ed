/*
 * Binds a MessageObject into a DialogCell for its dialog, using the search-item background, no
 * separator and the message's own date.
 */
package com.lanmerex.TmExApp.ui.dialogsearch.expand;

import com.lanmerex.TmExApp.adapter.SuperViewHolder;

import org.telegram.messenger.MessageObject;
import org.telegram.messenger.R;
import org.telegram.ui.Cells.DialogCell;

public class MessageHolder extends SuperViewHolder<MessageExpandActivity.IHolderServer, MessageObject> {

    private final DialogCell cell;

    public MessageHolder(DialogCell itemView) {
        super(itemView);

        cell = itemView;
    }

    @Override
    public void onBindData(MessageObject data) {
        super.onBindData(data);

        // These cell flags are reset on every bind, so a recycled cell does not keep settings from
        // another use.
        cell.setBackgroundResource(R.color.bg_search_item);
        cell.useSeparator = false;
        cell.useFromUserAsAvatar = false;

        // The message's dialog id, the message itself and its send date drive what the cell
        // displays.
        cell.setDialog(data.getDialogId(), data, data.messageOwner.date,
                false, false);
    }
}
