/*
 * Passes the chats picked in a dialog list, together with the music items fixed at construction,
 * to MusicFragment.sendToChats, whose boolean result becomes this delegate's answer. The two story
 * hooks are not handled here; they are handed to DialogsDelegateDefaults with this delegate.
 */
package app.music.dialog;

import com.lanmerex.music.view.MusicFragment;

import java.util.ArrayList;

import org.telegram.ui.DialogsActivity;
import org.telegram.ui.DialogsDelegateDefaults;
import org.telegram.ui.TopicsFragment;

public final class MusicDialogDelegate implements DialogsActivity.DialogsActivityDelegate {
    public final MusicFragment musicFragment;
    /**
     * Raw list given at construction and sent unchanged with every chat selection; it is the same
     * list object the caller passed, so later changes to that list show up in what is sent.
     */
    public final ArrayList items;
    
    public  MusicDialogDelegate(MusicFragment musicFragment, ArrayList arrayList) {
        this.musicFragment = musicFragment;
        this.items = arrayList;
    }

    @Override
    public boolean canSelectStories() {
        return DialogsDelegateDefaults.canSelectStories(this);
    }

    @Override
    public final boolean didSelectDialogs(DialogsActivity dialogsActivity, ArrayList dids, CharSequence caption, boolean param, boolean notify, int scheduleDate, int scheduleRepeatPeriod, TopicsFragment topicsFragment) {
        // The fragment and the stored items go first, followed by every picker argument in the
        // order it was received.
        return MusicFragment.sendToChats(this.musicFragment, this.items, dialogsActivity, dids, caption, param, notify, scheduleDate, scheduleRepeatPeriod, topicsFragment);
    }

    @Override
    public boolean didSelectStories(DialogsActivity dialogsActivity) {
        return DialogsDelegateDefaults.didSelectStories(this, dialogsActivity);
    }
}
