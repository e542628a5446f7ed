/*
 * Chat-picker callback that hands the chosen dialogs back to FeedPlayerPresenter. didSelectDialogs
 * passes the captured items, the presenter and the multiSelect flag, along with every picker
 * argument, to FeedPlayerPresenter.forwardToChats. The story methods defer to
 * DialogsDelegateDefaults.
 */
package app.explore.callback;

import java.util.ArrayList;

import org.telegram.ui.DialogsActivity;
import org.telegram.ui.DialogsDelegateDefaults;
import org.telegram.ui.TopicsFragment;

public final class DialogsDelegate implements DialogsActivity.DialogsActivityDelegate {
        /**
         * The caller's list is stored without copying, so any changes made to it before selection
         * are what get forwarded.
         */
        public final ArrayList selectedItems;
        public final FeedPlayerPresenter handler;
        public final boolean multiSelect;

        public DialogsDelegate(ArrayList selectedItems, FeedPlayerPresenter handler, boolean multiSelect) {
            this.selectedItems = selectedItems;
            this.handler = handler;
            this.multiSelect = multiSelect;
        }

        @Override
        public final boolean didSelectDialogs(DialogsActivity activity, ArrayList dialogIds, CharSequence message, boolean param, boolean notify, int scheduleDate, int repeatPeriod, TopicsFragment topicsFragment) {
            // The boolean from forwardToChats goes straight back to DialogsActivity, which decides
            // what happens to the picker next.
            return FeedPlayerPresenter.forwardToChats(this.selectedItems, this.handler, this.multiSelect, activity, dialogIds, message, param, notify, scheduleDate, repeatPeriod, topicsFragment);
        }

        @Override
        public boolean canSelectStories() {
            return DialogsDelegateDefaults.canSelectStories(this);
        }

        @Override
        public boolean didSelectStories(DialogsActivity dialogsActivity) {
            return DialogsDelegateDefaults.didSelectStories(this, dialogsActivity);
        }
    }
