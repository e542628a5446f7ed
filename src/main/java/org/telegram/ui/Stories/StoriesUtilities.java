package org.telegram.ui.Stories;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.tgnet.tl.TL_stories;

/** Helpers around a peer's stories before the viewer opens them. */
public class StoriesUtilities {

    /** A pending wait for a story's file; cancel drops the open that waits on it. */
    public static class EnsureStoryFileLoadedObject {
        private Runnable onLoaded;

        EnsureStoryFileLoadedObject(Runnable onLoaded) {
            this.onLoaded = onLoaded;
        }

        void loaded() {
            Runnable r = onLoaded;
            onLoaded = null;
            if (r != null) {
                r.run();
            }
        }

        public void cancel() {
            onLoaded = null;
        }
    }

    /**
     * Runs onLoaded once the first story to show is ready. A story without media has nothing to
     * fetch: onLoaded runs at once and null comes back. A story with media waits for its load (on the
     * next main-thread turn here, the media being local) behind a cancellable handle.
     */
    public static EnsureStoryFileLoadedObject ensureStoryFileLoaded(TL_stories.PeerStories peerStories, Runnable onLoaded) {
        if (peerStories == null || peerStories.stories.isEmpty() || peerStories.stories.get(0).media == null) {
            onLoaded.run();
            return null;
        }
        EnsureStoryFileLoadedObject object = new EnsureStoryFileLoadedObject(onLoaded);
        AndroidUtilities.runOnUIThread(object::loaded);
        return object;
    }
}
