/*
 * A peer's media page, opened with "type" TYPE_STORIES (the drawer's "My stories"): it lists the active stories of
 * the dialog given as "dialog_id", newest first, with the ones still being posted on top; a tap
 * on a story opens it in the story viewer. The screen follows storiesUpdated/storiesListUpdated.
 * With TYPE_MEDIA (the profile's "Shared media") it lists the dialog's photos and videos, then its
 * files (messages.search), newest first; a tap opens the list in the photo viewer at that message.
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
    private final int type;
    private final ArrayList<TL_stories.StoryItem> shownStories = new ArrayList<>();

    /**
     * args: "dialog_id" and "type". sharedMediaPreloader stands for media counts loaded before
     * the page opens; callers here pass none.
     */
    public MediaActivity(Bundle args, Object sharedMediaPreloader) {
        super();
        arguments = args;
        dialogId = args == null ? 0 : args.getLong("dialog_id");
        type = args == null ? TYPE_MEDIA : args.getInt("type", TYPE_MEDIA);
    }

    private StoriesController storiesController() {
        return getMessagesController().getStoriesController();
    }

    @Override
    public boolean onFragmentCreate() {
        if (type == TYPE_MEDIA) {
            loadSharedMedia(new org.telegram.tgnet.TLRPC.TL_inputMessagesFilterPhotoVideo(), sharedMedia);
            loadSharedMedia(new org.telegram.tgnet.TLRPC.TL_inputMessagesFilterDocument(), sharedFiles);
            return super.onFragmentCreate();
        }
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
        if (type == TYPE_MEDIA) {
            return LocaleController.getString(R.string.SharedMedia);
        }
        return LocaleController.getString(dialogId == getUserConfig().getClientUserId() ? R.string.drawer_my_stories : R.string.drawer_stories);
    }

    @Override
    public void fillItems(ArrayList<UItem> items, UniversalAdapter adapter) {
        if (type == TYPE_MEDIA) {
            fillSharedMedia(items);
            return;
        }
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
        if (type == TYPE_MEDIA) {
            openSharedMedia(item.id);
            return;
        }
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

    /** The shared media page (photos, videos and files of the dialog). */
    public static final int TYPE_MEDIA = 0;
    /** Shared media rows use ID_MEDIA + their index, files ID_FILE + theirs. */
    private static final int ID_MEDIA = 10000;
    private static final int ID_FILE = 20000;

    /** The dialog's photos and videos, and its files, newest first, as the server answered. */
    public final ArrayList<org.telegram.messenger.MessageObject> sharedMedia = new ArrayList<>();
    public final ArrayList<org.telegram.messenger.MessageObject> sharedFiles = new ArrayList<>();
    private int sharedMediaPending;

    private void loadSharedMedia(org.telegram.tgnet.TLRPC.MessagesFilter filter, ArrayList<org.telegram.messenger.MessageObject> into) {
        org.telegram.tgnet.TLRPC.TL_messages_search req = new org.telegram.tgnet.TLRPC.TL_messages_search();
        req.peer = getMessagesController().getInputPeer(dialogId);
        req.q = "";
        req.filter = filter;
        req.limit = 100;
        sharedMediaPending++;
        int reqId = getConnectionsManager().sendRequest(req, (response, error) -> org.telegram.messenger.AndroidUtilities.runOnUIThread(() -> {
            sharedMediaPending--;
            if (response instanceof org.telegram.tgnet.TLRPC.messages_Messages) {
                org.telegram.tgnet.TLRPC.messages_Messages res = (org.telegram.tgnet.TLRPC.messages_Messages) response;
                getMessagesController().putUsers(res.users, false);
                getMessagesController().putChats(res.chats, false);
                into.clear();
                for (org.telegram.tgnet.TLRPC.Message message : res.messages) {
                    into.add(new org.telegram.messenger.MessageObject(currentAccount, message, false, true));
                }
                into.sort((a, b) -> Integer.compare(b.getId(), a.getId()));
            }
            if (listView != null) {
                listView.adapter.update(true);
                if (sharedMediaPending == 0) {
                    animateListAppear();
                }
            }
        }));
        getConnectionsManager().bindRequestToGuid(reqId, classGuid);
    }

    private void fillSharedMedia(ArrayList<UItem> items) {
        if (!sharedMedia.isEmpty()) {
            items.add(UItem.asHeader(LocaleController.getString(R.string.SharedPhotosAndVideos)));
            for (int a = 0; a < sharedMedia.size(); a++) {
                org.telegram.messenger.MessageObject messageObject = sharedMedia.get(a);
                CharSequence text = messageObject.caption != null ? messageObject.caption : messageObject.messageText;
                UItem item = UItem.asButton(ID_MEDIA + a, text == null ? "" : text);
                item.subtext = LocaleController.formatShortDateTime(messageObject.messageOwner.date);
                items.add(item);
            }
        }
        if (!sharedFiles.isEmpty()) {
            items.add(UItem.asHeader(LocaleController.getString(R.string.SharedFiles)));
            for (int a = 0; a < sharedFiles.size(); a++) {
                org.telegram.messenger.MessageObject messageObject = sharedFiles.get(a);
                UItem item = UItem.asButton(ID_FILE + a, messageObject.getDocumentName());
                item.subtext = LocaleController.formatShortDateTime(messageObject.messageOwner.date);
                items.add(item);
            }
        }
        if (sharedMedia.isEmpty() && sharedFiles.isEmpty() && sharedMediaPending == 0) {
            items.add(UItem.asShadow(LocaleController.getString(R.string.SharedMediaEmpty)));
        }
    }

    /** A tap on a photo, video or file row opens its list in the photo viewer at that message. */
    private void openSharedMedia(int id) {
        ArrayList<org.telegram.messenger.MessageObject> list = id >= ID_FILE ? sharedFiles : sharedMedia;
        int index = id - (id >= ID_FILE ? ID_FILE : ID_MEDIA);
        if (index < 0 || index >= list.size() || getParentActivity() == null) {
            return;
        }
        org.telegram.ui.PhotoViewer.getInstance().setParentActivity(this);
        org.telegram.ui.PhotoViewer.getInstance().openPhoto(list, index, dialogId, 0, 0, new org.telegram.ui.PhotoViewer.EmptyPhotoViewerProvider());
    }

    /** Fades the shared media list in once its requests are answered; MediaFactorListener hears it. */
    private animator.FactorAnimator listAppearAnimator;

    private void animateListAppear() {
        if (listAppearAnimator == null) {
            listAppearAnimator = new animator.FactorAnimator(0, new MediaFactorListener(this), CubicBezierInterpolator.EASE_OUT, 220);
        }
        listAppearAnimator.forceFactor(0f);
        listAppearAnimator.animateTo(1f);
    }

    /** A step of the list's fade-in: the list's alpha is the factor. */
    public static void handleFactorChanged(MediaActivity activity, int id, float factor, float fraction, animator.FactorAnimator callee) {
        if (activity.listView != null) {
            activity.listView.setAlpha(factor);
        }
    }

    /** The glass over the shared media screen shows its pages' container. */
    public static void captureBlur(MediaActivity activity, android.widget.FrameLayout container, android.graphics.Canvas canvas, android.graphics.RectF position) {
        org.telegram.ui.Components.blur3.utils.Blur3Utils.captureView(container, canvas, position);
    }
}
