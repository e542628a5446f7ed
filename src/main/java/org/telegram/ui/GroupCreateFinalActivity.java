package org.telegram.ui;

import android.view.View;

import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.Components.UItem;

/**
 * The last step of a new group: its name and photo over the members picked. Only the members
 * its handlers call are here (row clicks, theme colours; HandlerHostFragment); nothing opens it
 * yet (GroupCreateActivity makes the group itself).
 */
public class GroupCreateFinalActivity extends HandlerHostFragment {

    public GroupCreateFinalActivity() {
        super(R.string.NewGroup);
    }

    @Override
    ThemeDescription.ThemeDescriptionDelegate themeDelegate() {
        return new GroupCreateThemeDelegate2(this);
    }

    /** A row of the list was tapped (GroupCreateFinalItemClickListener): it is handled as the screen's own click. */
    public static void onListItemClick(GroupCreateFinalActivity activity, View view, int position, float x, float y) {
        UItem item = activity.listView == null ? null : activity.listView.adapter.getItem(position);
        if (item != null) {
            activity.onClick(item, view, position, x, y);
        }
    }

    public static void updateThemeColors(GroupCreateFinalActivity activity) {
        rebind(activity);
    }
}
