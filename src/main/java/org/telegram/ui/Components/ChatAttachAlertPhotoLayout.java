package org.telegram.ui.Components;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import org.telegram.messenger.MediaController;
import org.telegram.ui.ActionBar.Theme;

import java.util.ArrayList;

/**
 * The attach menu's gallery page. Only the grid's tap (handleItemClick, which
 * PhotoLayoutItemClickListener runs) is written yet; the attach menu does not open the page.
 */
public class ChatAttachAlertPhotoLayout extends FrameLayout {

    /** The gallery's photos and videos, in the grid's order. */
    final ArrayList<MediaController.PhotoEntry> photos = new ArrayList<>();
    /** The ones picked, in the order picked. */
    final ArrayList<MediaController.PhotoEntry> selectedPhotos = new ArrayList<>();

    public ChatAttachAlertPhotoLayout(Context context) {
        super(context);
    }

    /**
     * A tap on the grid's cell at position: its photo is picked or, picked already, unpicked, and
     * the cell shows which (selected). When singlePick, the photo picked replaces the one before.
     */
    public static void handleItemClick(ChatAttachAlertPhotoLayout layout, boolean singlePick, Theme.ResourcesProvider resourcesProvider, View view, int position, float x, float y) {
        MediaController.PhotoEntry entry = layout.photos.get(position);
        boolean picked = !layout.selectedPhotos.remove(entry);
        if (picked) {
            if (singlePick) {
                layout.selectedPhotos.clear();
            }
            layout.selectedPhotos.add(entry);
        }
        view.setSelected(picked);
    }
}
