/*
 * Handles long presses in a RecyclerListView for MessageExpandActivity. The press itself goes to
 * MessageExpandActivity.openChatPreview with the held activity, adapter, view, position and
 * coordinates. Release and move events go to RecyclerLongClickDefaults, with this listener passed
 * along.
 */
package app.hashtag.ui;

import android.view.View;

import com.lanmerex.TmExApp.adapter.MultiTypeAdapter;
import com.lanmerex.TmExApp.ui.dialogsearch.expand.MessageExpandActivity;

import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.Components.RecyclerLongClickDefaults;

public final class ExpandLongClickListener implements RecyclerListView.OnItemLongClickListenerExtended {

    public final MessageExpandActivity activity;
    public final MultiTypeAdapter adapter;

    public ExpandLongClickListener(MessageExpandActivity activity, MultiTypeAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public final boolean onItemClick(View view, int position, float x, float y) {
        // The boolean from openChatPreview is returned unchanged as this listener's answer.
        return MessageExpandActivity.openChatPreview(activity, adapter, view, position, x, y);
    }

    @Override
    public void onLongClickRelease() {
        RecyclerLongClickDefaults.onLongClickRelease(this);
    }

    @Override
    public void onMove(float dx, float dy) {
        RecyclerLongClickDefaults.onMove(this, dx, dy);
    }
}
