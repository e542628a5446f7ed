/*
 * The keep-media menu of one kind of chat (0 private chats, 1 groups, 2 channels): the periods and
 * Add an Exception, whose picked chat (KeepMediaDialogsDelegate) becomes an exception and the
 * kind's exceptions open. Only the members its handlers call are here; nothing shows it yet.
 */
package org.telegram.ui;

import android.content.Context;
import android.widget.FrameLayout;

import org.telegram.messenger.CacheByChatsController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.ui.ActionBar.BaseFragment;

import java.util.ArrayList;

public class KeepMediaPopupView extends FrameLayout {

    public final BaseFragment parentFragment;
    public final int type;

    public KeepMediaPopupView(BaseFragment parentFragment, Context context, int type) {
        super(context);
        this.parentFragment = parentFragment;
        this.type = type;
    }

    /**
     * A chat picked after Add an Exception: one of the menu's kind keeps its media forever until
     * changed, the picker gives way to the kind's exceptions; a chat of another kind is not taken.
     */
    public static boolean onDialogsSelected(KeepMediaPopupView view, DialogsActivity picker, DialogsActivity dialogsActivity, ArrayList<MessagesStorage.TopicKey> dids,
                                            CharSequence message, boolean param, boolean notify, int scheduleDate, int scheduleRepeatPeriod, TopicsFragment topicsFragment) {
        if (dids == null || dids.isEmpty()) {
            return false;
        }
        int account = view.parentFragment.getCurrentAccount();
        long did = dids.get(0).dialogId;
        if (NotificationsCustomSettingsActivity.typeOf(account, did) != view.type) {
            return false;
        }
        CacheByChatsController.setKeepMediaException(account, did, CacheByChatsController.KEEP_MEDIA_FOREVER);
        dialogsActivity.presentFragment(new CacheChatsExceptionsFragment(view.type), true);
        return true;
    }
}
