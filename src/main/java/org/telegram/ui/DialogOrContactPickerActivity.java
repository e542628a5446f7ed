/*
 * Picks a chat or a contact (for example the user to block) in a DialogsActivity picker; the
 * picked dialog goes to its delegate. Only the members its handler calls are here; nothing opens it yet.
 */
package org.telegram.ui;

import org.telegram.messenger.MessagesStorage;
import org.telegram.ui.ActionBar.BaseFragment;

import java.util.ArrayList;

public class DialogOrContactPickerActivity extends BaseFragment {

    /** Who hears of the picked dialog. */
    public interface DialogOrContactPickerActivityDelegate {
        void didSelectDialog(long dialogId);
    }

    public DialogOrContactPickerActivityDelegate delegate;

    /** A dialog picked in the picker (DialogOrContactPickerDelegate): it goes to the delegate and the picker closes. */
    public static boolean onDialogsSelected(DialogOrContactPickerActivity activity, DialogsActivity dialogsActivity, ArrayList<MessagesStorage.TopicKey> dids,
                                            CharSequence message, boolean param, boolean notify, int scheduleDate, int scheduleRepeatPeriod, TopicsFragment topicsFragment) {
        if (dids == null || dids.isEmpty()) {
            return false;
        }
        if (activity.delegate != null) {
            activity.delegate.didSelectDialog(dids.get(0).dialogId);
        }
        dialogsActivity.finishFragment();
        activity.finishFragment();
        return true;
    }
}
