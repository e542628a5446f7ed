/*
 * Wraps a DialogCell and fills it from a MessageObject, so each search hit is drawn as a chat-list
 * row for the message's dialog.
 */
package com.lanmerex.TmExApp.ui.dialogsearch.expand;

import com.lanmerex.TmExApp.adapter.BaseViewHolder;

import org.telegram.messenger.MessageObject;
import org.telegram.messenger.R;
import org.telegram.ui.Cells.DialogCell;

@SuppressWarnings("all")
public class MessageCellHolder extends BaseViewHolder
{

    public final DialogCell cell;

    public MessageCellHolder(DialogCell cell)
    {
        super(cell);
        this.cell = cell;
    }

    public void bindMessage(MessageObject model)
    {
        super.onBindData(model);
        // Background and flags are set again on every bind, before setDialog, so the row has no
        // separator and shows the dialog's avatar rather than the sender's.
        cell.setBackgroundResource(R.color.windowBackgroundWhite);
        cell.useSeparator = false;
        cell.useFromUserAsAvatar = false;
        cell.setDialog(model.getDialogId(), model, model.messageOwner.date, false, false);
    }

    @Override
    public void onBindData(Object model)
    {
        bindMessage((MessageObject) model);
    }
}
