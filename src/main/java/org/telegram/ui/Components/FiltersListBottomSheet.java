package org.telegram.ui.Components;

import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.DialogsActivity;

import java.util.ArrayList;

/**
 * The account's chat folders (MessagesController.dialogFilters, the chat list's folder tabs), to put
 * the selected chats in one or take them out: a folder that already shows every selected chat
 * offers to remove them, the others to add them; "Create New Folder" ends the list. A tap hands the
 * folder (null: a new one) and whether to remove to the delegate, and closes the sheet.
 */
public class FiltersListBottomSheet extends BottomSheet {

    public interface FiltersListBottomSheetDelegate {
        void didSelectFilter(MessagesController.DialogFilter filter, boolean remove);
    }

    private FiltersListBottomSheetDelegate delegate;

    public FiltersListBottomSheet(BaseFragment fragment, ArrayList<Long> selectedDialogs) {
        super(fragment.getParentActivity(), false, fragment.getResourceProvider());
        setTitle(LocaleController.getString(R.string.FilterChoose));
        LinearLayout listLayout = new LinearLayout(getContext());
        listLayout.setOrientation(LinearLayout.VERTICAL);
        for (MessagesController.DialogFilter filter : fragment.getMessagesController().dialogFilters) {
            if (!filter.isRecent()) {
                boolean remove = getDialogsCount(fragment, filter, selectedDialogs, false, false).isEmpty();
                listLayout.addView(row(filter.name + (remove ? "  " + LocaleController.getString(R.string.FilterRemoveFrom) : ""), filter, remove));
            }
        }
        listLayout.addView(row(LocaleController.getString(R.string.FilterNew), null, false));
        setCustomView(listLayout);
    }

    private TextView row(String text, MessagesController.DialogFilter filter, boolean remove) {
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        row.setTextColor(getThemedColor(Theme.key_windowBackgroundWhiteBlackText));
        row.setPadding(AndroidUtilities.dp(21), AndroidUtilities.dp(12), AndroidUtilities.dp(21), AndroidUtilities.dp(12));
        row.setOnClickListener(v -> {
            if (delegate != null) {
                delegate.didSelectFilter(filter, remove);
            }
            dismiss();
        });
        return row;
    }

    public void setDelegate(FiltersListBottomSheetDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * The selected chats that filter does not hold yet (all of them for no folder); with remove, those
     * it holds. With always only its always-shown chats count as held, else also those its kinds take in.
     */
    public static ArrayList<Long> getDialogsCount(BaseFragment fragment, MessagesController.DialogFilter filter,
            ArrayList<Long> selectedDialogs, boolean always, boolean remove) {
        ArrayList<Long> result = new ArrayList<>();
        for (Long did : selectedDialogs) {
            boolean held = filter != null && (always ? filter.alwaysShow.contains(did) : DialogsActivity.isInFilter(fragment.getMessagesController(), filter, did));
            if (held == remove) {
                result.add(did);
            }
        }
        return result;
    }
}
