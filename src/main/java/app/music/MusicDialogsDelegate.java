/*
 * Acts as the dialog-picker delegate for the music screen. A dialog selection is forwarded, with
 * all of its arguments, to MusicFragment.handleDialogsSelected along with the fragment and list
 * captured at construction. The two story hooks use the shared defaults, so this delegate adds no
 * story behaviour of its own.
 */
package app.music;

import com.lanmerex.music.view.MusicFragment;

import java.util.ArrayList;

import org.telegram.ui.DialogsActivity;
import org.telegram.ui.DialogsDelegateDefaults;
import org.telegram.ui.TopicsFragment;

public final class MusicDialogsDelegate implements DialogsActivity.DialogsActivityDelegate {
    public final MusicFragment musicFragment;
    /**
     * A raw list given by the creator and passed unchanged on every selection. The code never
     * shows what it holds.
     */
    public final ArrayList list;

    @Override
    public boolean canSelectStories() {
        return DialogsDelegateDefaults.canSelectStories(this);
    }

    @Override
    public final boolean didSelectDialogs(DialogsActivity dialogsActivity, ArrayList dids, CharSequence message, boolean param, boolean notify, int scheduleDate, int scheduleRepeatPeriod, TopicsFragment topicsFragment) {
        // The boolean result of the static handler is returned to DialogsActivity unchanged.
        return MusicFragment.handleDialogsSelected(this.musicFragment, this.list, dialogsActivity, dids, message, param, notify, scheduleDate, scheduleRepeatPeriod, topicsFragment);
    }

    @Override
    public boolean didSelectStories(DialogsActivity dialogsActivity) {
        return DialogsDelegateDefaults.didSelectStories(this, dialogsActivity);
    }

    public MusicDialogsDelegate(MusicFragment musicFragment, ArrayList list) {
        this.musicFragment = musicFragment;
        this.list = list;
    }
}
