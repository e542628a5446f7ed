/*
 * Shows a row offering to add a contact by the phone number carried in a search item's extraData,
 * with text and background colors kept on the current skin.
 */
package ui.search.holders;

import android.view.LayoutInflater;

import androidx.core.content.ContextCompat;

import com.lanmerex.TmExApp.adapter.BaseViewHolder;

import app.ui2.SkinHelper;

import skin.widget.SkinSupportable;

import org.telegram.PhoneFormat.PhoneFormat;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.Cells.TextCell;
import org.telegram.ui.SearchExt.SearchExtHelper;

public class AddContactHolder extends BaseViewHolder {

    public final TextCell cell;

    public final SkinSupportable skinListener;

    public void bindPhoneItem(SearchExtHelper.DialogSearchItem data) {
        super.onBindData(data);
        // A String extraData is prefixed with '+' and formatted by PhoneFormat before going into
        // the AddContactByPhone string; for "123" the formatter receives "+123". Any other
        // extraData shows empty text.
        if (data.extraData instanceof String phone) {
            cell.setText(LocaleController.formatString("AddContactByPhone", R.string.AddContactByPhone, PhoneFormat.getInstance().format(('+' + phone))), false);
        } else {
            cell.setText("", false);
        }
    }

    @Override
    public void onBindData(Object data) {
        bindPhoneItem((SearchExtHelper.DialogSearchItem)data);
    }

    public AddContactHolder(TextCell itemView) {
        super(itemView);
        cell = itemView;
        skinListener = () -> {
            int valueColor = ContextCompat.getColor(itemView.getContext(), R.color.windowBackgroundWhiteValueText);
            cell.setTextColor(valueColor);
            cell.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.windowBackgroundWhite));
        };
        // Run once before registration, so the first bind already has the skin text and background
        // colors.
        skinListener.applySkin();
        SkinHelper.register(LayoutInflater.from(cell.getContext()), skinListener);
    }
}
