package org.telegram.ui.Stories;

import org.telegram.tgnet.tl.TL_stories;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.DialogObject;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.Premium.LimitReachedBottomSheet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The stories of one account (MessagesController.getStoriesController): for now its store of
 * story items, where a story's detected language and translation are kept.
 */
public class StoriesController {

    public final int currentAccount;
    private final StoriesStorage storiesStorage;

    public StoriesController(int currentAccount) {
        this.currentAccount = currentAccount;
        this.storiesStorage = new StoriesStorage();
    }

    public StoriesStorage getStoriesStorage() {
        return storiesStorage;
    }

    /** The account's story items by dialog and story id; putting a story again replaces it. */
    public static class StoriesStorage {

        private final HashMap<Long, HashMap<Integer, TL_stories.StoryItem>> stories = new HashMap<>();

        public synchronized void putStory(long dialogId, TL_stories.StoryItem storyItem) {
            if (storyItem == null) {
                return;
            }
            HashMap<Integer, TL_stories.StoryItem> ofDialog = stories.get(dialogId);
            if (ofDialog == null) {
                ofDialog = new HashMap<>();
                stories.put(dialogId, ofDialog);
            }
            ofDialog.put(storyItem.id, storyItem);
        }
    }

    /** Active stories a free account may hold at once; premium accounts get PREMIUM_ACTIVE_LIMIT. */
    public static final int ACTIVE_STORIES_LIMIT = 3;
    public static final int PREMIUM_ACTIVE_LIMIT = 100;

    /** The peers with active stories, newest first, as stories.getAllStories pages them in. */
    private final ArrayList<TL_stories.PeerStories> dialogListStories = new ArrayList<>();
    private final HashMap<Long, TL_stories.PeerStories> allStories = new HashMap<>();
    private final HashMap<Long, ArrayList<UploadingStory>> uploadingStories = new HashMap<>();
    private final HashSet<Long> loadingDialogs = new HashSet<>();
    private boolean firstLoadSent;
    private boolean loadingList;
    private boolean hasMore = true;
    private String state;
    private int totalCount;

    /** A text story being sent; it leaves the list when the server answers. */
    public static class UploadingStory {
        public final String caption;

        public UploadingStory(String caption) {
            this.caption = caption;
        }
    }

    /** Why posting is refused: the active-stories limit was reached (a LimitReachedBottomSheet type). */
    public static class StoryLimit {
        private final int limitReachedType;

        public StoryLimit(int limitReachedType) {
            this.limitReachedType = limitReachedType;
        }

        public int getLimitReachedType() {
            return limitReachedType;
        }
    }

    private long selfId() {
        return UserConfig.getInstance(currentAccount).getClientUserId();
    }

    /** The loaded list; the first ask sends the first page request. */
    public ArrayList<TL_stories.PeerStories> getDialogListStories() {
        if (!firstLoadSent) {
            firstLoadSent = true;
            loadStories(false);
        }
        return dialogListStories;
    }

    /** Loads the next page when the list has more (hidden lists are not kept apart here). */
    public void loadNextStories(boolean hidden) {
        if (hasMore) {
            loadStories(true);
        }
    }

    private void loadStories(boolean next) {
        if (loadingList) {
            return;
        }
        loadingList = true;
        TL_stories.TL_stories_getAllStories req = new TL_stories.TL_stories_getAllStories();
        req.next = next && state != null;
        req.state = state;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            loadingList = false;
            if (!(response instanceof TL_stories.TL_stories_allStories)) {
                return;
            }
            TL_stories.TL_stories_allStories res = (TL_stories.TL_stories_allStories) response;
            if (!req.next) {
                dialogListStories.clear();
                allStories.clear();
            }
            for (TL_stories.PeerStories peerStories : res.peer_stories) {
                putPeerStories(peerStories);
            }
            state = res.state;
            hasMore = res.has_more;
            totalCount = res.count;
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.storiesUpdated);
        }));
    }

    private void putPeerStories(TL_stories.PeerStories peerStories) {
        long dialogId = DialogObject.getPeerDialogId(peerStories.peer);
        TL_stories.PeerStories old = allStories.put(dialogId, peerStories);
        if (old != null) {
            dialogListStories.remove(old);
        }
        dialogListStories.add(peerStories);
    }

    /** The peers with active stories on the server (at least those loaded). */
    public int getTotalStoriesCount(boolean hidden) {
        return Math.max(totalCount, dialogListStories.size());
    }

    public TL_stories.PeerStories getStories(long dialogId) {
        return allStories.get(dialogId);
    }

    public boolean hasStories(long dialogId) {
        TL_stories.PeerStories peerStories = allStories.get(dialogId);
        return peerStories != null && !peerStories.stories.isEmpty();
    }

    public boolean hasSelfStories() {
        return hasStories(selfId());
    }

    /** True when the peer has a story newer than the last one seen. */
    public boolean hasUnreadStories(long dialogId) {
        TL_stories.PeerStories peerStories = allStories.get(dialogId);
        if (peerStories == null || peerStories.stories.isEmpty()) {
            return false;
        }
        int maxRead = peerStories instanceof TL_stories.TL_peerStories ? ((TL_stories.TL_peerStories) peerStories).max_read_id : 0;
        for (TL_stories.StoryItem item : peerStories.stories) {
            if (item.id > maxRead) {
                return true;
            }
        }
        return false;
    }

    /** Marks the peer's stories up to this one as seen, here and on the server. */
    public void markStoryAsRead(long dialogId, TL_stories.StoryItem item) {
        TL_stories.PeerStories peerStories = allStories.get(dialogId);
        if (!(peerStories instanceof TL_stories.TL_peerStories) || item == null || ((TL_stories.TL_peerStories) peerStories).max_read_id >= item.id) {
            return;
        }
        ((TL_stories.TL_peerStories) peerStories).max_read_id = item.id;
        TL_stories.TL_stories_readStories req = new TL_stories.TL_stories_readStories();
        req.peer = peerStories.peer;
        req.max_id = item.id;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> { });
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.storiesUpdated);
    }

    public ArrayList<UploadingStory> getUploadingStories(long dialogId) {
        return uploadingStories.get(dialogId);
    }

    public boolean hasUploadingStories(long dialogId) {
        ArrayList<UploadingStory> list = uploadingStories.get(dialogId);
        return list != null && !list.isEmpty();
    }

    /** Sends a text story; it is uploading until the server answers, then joins the own stories. */
    public void postTextStory(String caption) {
        long selfId = selfId();
        UploadingStory uploading = new UploadingStory(caption);
        uploadingStories.computeIfAbsent(selfId, k -> new ArrayList<>()).add(uploading);
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.storiesUpdated);
        TL_stories.TL_stories_sendStory req = new TL_stories.TL_stories_sendStory();
        req.caption = caption;
        req.random_id = System.nanoTime();
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            ArrayList<UploadingStory> list = uploadingStories.get(selfId);
            if (list != null) {
                list.remove(uploading);
            }
            if (response instanceof TL_stories.StoryItem) {
                TL_stories.PeerStories own = allStories.get(selfId);
                if (own == null) {
                    TL_stories.TL_peerStories created = new TL_stories.TL_peerStories();
                    TLRPC.TL_peerUser peer = new TLRPC.TL_peerUser();
                    peer.user_id = selfId;
                    created.peer = peer;
                    own = created;
                    dialogListStories.add(0, own);
                    allStories.put(selfId, own);
                }
                own.stories.add((TL_stories.StoryItem) response);
                if (own instanceof TL_stories.TL_peerStories) {
                    ((TL_stories.TL_peerStories) own).max_read_id = ((TL_stories.StoryItem) response).id;
                }
            }
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.storiesUpdated);
        }));
    }

    /** A pending open of this peer's stories shows a loading ring on its cell. */
    public void setLoading(long dialogId, boolean loading) {
        boolean changed = loading ? loadingDialogs.add(dialogId) : loadingDialogs.remove(dialogId);
        if (changed) {
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.storiesUpdated);
        }
    }

    public boolean isLoading(long dialogId) {
        return loadingDialogs.contains(dialogId);
    }

    /** Null while another story may be posted; else the limit that refuses it. */
    public StoryLimit checkStoryLimit() {
        TL_stories.PeerStories own = allStories.get(selfId());
        int active = own != null ? own.stories.size() : 0;
        ArrayList<UploadingStory> uploading = uploadingStories.get(selfId());
        if (uploading != null) {
            active += uploading.size();
        }
        int limit = UserConfig.getInstance(currentAccount).isPremium() ? PREMIUM_ACTIVE_LIMIT : ACTIVE_STORIES_LIMIT;
        if (active >= limit) {
            return new StoryLimit(LimitReachedBottomSheet.TYPE_STORIES_COUNT);
        }
        return null;
    }
}
