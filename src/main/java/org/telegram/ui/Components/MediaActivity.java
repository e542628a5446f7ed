/*
 * A peer's media page, opened with "type" TYPE_STORIES (the drawer's "My stories"): it lists the active stories of
 * the dialog given as "dialog_id", newest first, with the ones still being posted on top; a tap
 * on a story opens it in the story viewer. The screen follows storiesUpdated/storiesListUpdated.
 */
package org.telegram.ui.Components;

import android.os.Bundle;
import android.view.View;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.tgnet.tl.TL_stories;
import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.Stories.StoriesController;

import java.util.ArrayList;

public class MediaActivity extends UniversalFragment implements NotificationCenter.NotificationCenterDelegate {

    public static final int TYPE_STORIES = 1;

    /** Story rows use ID_STORY + their index in the shown list. */
    private static final int ID_STORY = 1000;

    private final long dialogId;
    private final ArrayList<TL_stories.StoryItem> shownStories = new ArrayList<>();

    /**
     * args: "dialog_id" and "type". sharedMediaPreloader stands for media counts loaded before
     * the page opens; callers here pass none.
     */
    public MediaActivity(Bundle args, Object sharedMediaPreloader) {
        super();
        arguments = args;
        dialogId = args == null ? 0 : args.getLong("dialog_id");
    }

    private StoriesController storiesController() {
        return getMessagesController().getStoriesController();
    }

    @Override
    public boolean onFragmentCreate() {
        getNotificationCenter().addObserver(this, NotificationCenter.storiesUpdated);
        getNotificationCenter().addObserver(this, NotificationCenter.storiesListUpdated);
        // the list of peers with stories is loaded on first ask
        storiesController().getDialogListStories();
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        getNotificationCenter().removeObserver(this, NotificationCenter.storiesUpdated);
        getNotificationCenter().removeObserver(this, NotificationCenter.storiesListUpdated);
        super.onFragmentDestroy();
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if ((id == NotificationCenter.storiesUpdated || id == NotificationCenter.storiesListUpdated) && listView != null) {
            listView.adapter.update(true);
        }
    }

    @Override
    public CharSequence getTitle() {
        return LocaleController.getString(dialogId == getUserConfig().getClientUserId() ? R.string.drawer_my_stories : R.string.drawer_stories);
    }

    @Override
    public void fillItems(ArrayList<UItem> items, UniversalAdapter adapter) {
        shownStories.clear();
        ArrayList<StoriesController.UploadingStory> uploading = storiesController().getUploadingStories(dialogId);
        if (uploading != null) {
            for (StoriesController.UploadingStory story : uploading) {
                // stories still being posted are listed without an id: a tap on them opens nothing
                items.add(UItem.asButton(0, story.caption));
            }
        }
        TL_stories.PeerStories peerStories = storiesController().getStories(dialogId);
        if (peerStories != null) {
            for (int a = peerStories.stories.size() - 1; a >= 0; a--) {
                shownStories.add(peerStories.stories.get(a));
            }
        }
        for (int a = 0; a < shownStories.size(); a++) {
            TL_stories.StoryItem story = shownStories.get(a);
            UItem item = UItem.asButton(ID_STORY + a, story.caption == null ? "" : story.caption);
            item.subtext = LocaleController.formatShortDateTime(story.date);
            items.add(item);
        }
        if (shownStories.isEmpty() && (uploading == null || uploading.isEmpty())) {
            items.add(UItem.asShadow(LocaleController.getString(R.string.NoStoriesYet)));
        }
    }

    @Override
    public void onClick(UItem item, View view, int position, float x, float y) {
        int index = item.id - ID_STORY;
        if (index < 0 || index >= shownStories.size()) {
            return;
        }
        ArrayList<Long> peerIds = new ArrayList<>();
        peerIds.add(dialogId);
        getOrCreateStoryViewer().open(getContext(), shownStories.get(index), peerIds, 0, storiesController().getStories(dialogId), null, null, false);
    }

    @Override
    public boolean onLongClick(UItem item, View view, int position, float x, float y) {
        return false;
    }

    /** A theme change recoloured the screens (MediaActivityThemeDelegate). */
    public static void onThemeColorsChanged(MediaActivity activity) {
        if (activity.listView != null) {
            activity.listView.adapter.update(false);
        }
    }

    @Override
    public ArrayList<ThemeDescription> getThemeDescriptions() {
        ArrayList<ThemeDescription> descriptions = new ArrayList<>();
        descriptions.add(new ThemeDescription(null, 0, null, null, null, new MediaActivityThemeDelegate(this), org.telegram.ui.ActionBar.Theme.key_windowBackgroundWhite));
        return descriptions;
    }
}
