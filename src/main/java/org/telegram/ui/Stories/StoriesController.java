package org.telegram.ui.Stories;

import org.telegram.tgnet.tl.TL_stories;

import java.util.HashMap;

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
}
