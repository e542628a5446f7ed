/*
 * Shows a search result row that offers to add a contact by phone number, built on a TextCell. The
 * constructor applies the skin colors once and hands the same callback to
 * LayoutInflation.register. Binding goes through onBindData into bindContact.
 */
package app.search.dialog;

import android.view.LayoutInflater;

import androidx.core.content.ContextCompat;

import com.lanmerex.TmExApp.adapter.BaseViewHolder;

import skin.LayoutInflation;

import theme.SkinAware;

import org.telegram.PhoneFormat.PhoneFormat;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.Cells.TextCell;
import org.telegram.ui.SearchExt.SearchExtHelper;

public class AddContactHolder extends BaseViewHolder {
    private final TextCell cell;
    private final SkinAware skinCallback;

    public AddContactHolder(TextCell cell) {
        super(cell);
        this.cell = cell;
        // The callback is kept in a field, so the holder holds a reference to it for as long as
        // the holder lives.
        skinCallback = () -> applyColors(cell);
        skinCallback.applySkin();
        LayoutInflation.register(LayoutInflater.from(cell.getContext()), skinCallback);
    }

    private void applyColors(TextCell cell) {
        cell.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.windowBackgroundWhiteValueText));
        cell.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.windowBackgroundWhite));
    }

    public void bindContact(SearchExtHelper.DialogSearchItem item) {
        super.onBindData(item);
        // Only a String extraData is treated as a phone number. The string gets a "+" prefix and
        // goes through PhoneFormat, so "12345" is formatted as "+12345" before it is put into the
        // localized AddContactByPhone text.
        if (item.extraData instanceof String) {
            String phone = "+" + item.extraData;
            cell.setText(LocaleController.formatString("AddContactByPhone",
                    R.string.AddContactByPhone, PhoneFormat.getInstance().format(phone)), false);
        } else {
            // Any other extraData, including null, clears the text so a recycled cell does not
            // keep the previous number.
            cell.setText("", false);
        }
    }

    @Override
    public void onBindData(Object data) {
        bindContact((SearchExtHelper.DialogSearchItem) data);
    }
}
