/*
 * Video filter stores are looked up through the shared FACTORY, which hands out one
 * VideoFilterSetting per tag. It keeps each store only through a weak reference. Callers that hold
 * a store keep getting the same instance, and once all of them drop it a fresh one is built, which
 * reloads from preferences.
 */
package app.videofilter;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public interface VideoFilterStore {

  VideoFilterStoreFactory FACTORY = VideoFilterStoreFactory.INSTANCE;

  String getTag();

  int getFilterValue();

  boolean setFilterValue(int value);

  final class VideoFilterStoreFactory {

    public static final VideoFilterStoreFactory INSTANCE = new VideoFilterStoreFactory();
    /**
     * A raw map from tag, null allowed, to a WeakReference of a store. It is read and written only
     * inside the synchronized getStore.
     */
    public static final HashMap cache = new HashMap();

    // Returns the cached store for the tag, creating a new one when none is held anymore.
    public final synchronized VideoFilterStore getStore(String videoFilterTag) {
      HashMap map = cache;
      WeakReference cachedWeakRef = (WeakReference) map.get(videoFilterTag);
      VideoFilterStore cached;
      if (cachedWeakRef != null) {
        cached = (VideoFilterStore) cachedWeakRef.get();
      } else {
        cached = null;
      }
      // A missing entry and a cleared reference both end up here. The new store overwrites any
      // stale entry, so the map holds at most one entry per tag.
      if (cached == null) {
        cached = new VideoFilterSetting(videoFilterTag);
        map.put(videoFilterTag, new WeakReference(cached));
      }
      return cached;
    }

    /**
     * Creates and keeps a reference for VideoFilterSettings. This only holds a weakref
     * for any setting for tag type. Bit 0 of the mask selects the null tag.
     */
    public static VideoFilterStore getStoreDefault(VideoFilterStoreFactory videoFilterStoreFactory, String videoFilterTag, int mask, Object ignored) {
      // For example, mask 1 or 3 drops the given tag and returns the store for null, which uses
      // the untagged key, while mask 0 or 2 uses the tag as given. The last argument is never
      // read.
      videoFilterTag = (mask & 1) != 0 ? null : videoFilterTag;
      return videoFilterStoreFactory.getStore(videoFilterTag);
    }
  }

  /** The video feed's filter: the untagged store. */
  static VideoFilterStore getInstance() {
    return FACTORY.getStore(null);
  }

  /** Replaces every filter bit with value (0 clears all filters). */
  default void resetFilter(int value) {
    setFilterValue(value);
  }

  /** How many filter options are on: one per set bit. */
  default int getFilterCount() {
    return Integer.bitCount(getFilterValue());
  }
}
