/*
 * Maps keys to WeakRefLists built with the map's lock and iterator settings, creating a list on
 * the first add for a key. Lists found empty after a remove are unmapped and pushed onto a free
 * list linked through nextFree, and later adds reuse them. Every map operation except keys() holds
 * the lists monitor. When a listener is given, all lists report through one MapListenerAdapter,
 * and openCount counts the lists now not empty. The map listener then hears only when that count
 * leaves zero or returns to it.
 */
package app.cache2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A multi-map backed by a hash table.
 * Maintains lists of weak references to objects.
 * Getting an iterator is synchronized, so iteration can be done without synchronizing on the class.
 */

public class WeakMultiMap {

  //------------------------------------------------------------------------------------------------------------------
  // Definitions
  //------------------------------------------------------------------------------------------------------------------

  public interface MapChangeListener {

    void onNotEmptyChanged(WeakMultiMap map, boolean notEmpty);
  }

  //------------------------------------------------------------------------------------------------------------------
  // WeakMultiMap
  //------------------------------------------------------------------------------------------------------------------


  /**
   * Constructor.
   *
   * @param threadSafe true to guard iteration of each list with a lock
   */
  public WeakMultiMap(boolean threadSafe) {
    this(threadSafe, true, null);
  }

  /**
   * Constructor.
   *
   * @param threadSafe      true to guard iteration of each list with a lock
   * @param reuseIterators  per list: true to use a single iterator object where possible
   * @param mapChangeLisener listens to state changes (empty/not empty)
   */
  public WeakMultiMap(boolean threadSafe, boolean reuseIterators, MapChangeListener mapChangeLisener) {
    this.threadSafe = threadSafe;
    this.reuseIterators = reuseIterators;
    // Without a listener, lists get null and never report, so openCount stays at zero.
    if (mapChangeLisener != null) {
      this.listener = new MapListenerAdapter(this, mapChangeLisener);
    }
    else {
      this.listener = null;
    }
  }

  public static void updateOpenCount(WeakMultiMap multiMap, MapChangeListener mapChangeListener, WeakRefList list,
      boolean openFlag) {
    // Locking on the map listener makes lists reporting from different threads update openCount
    // one at a time; counts going 0 to 1 send true, 1 to 2 send nothing, and 1 to 0 send false.
    synchronized (mapChangeListener) {
      if (openFlag) {
        if (multiMap.openCount++ == 0) {
          mapChangeListener.onNotEmptyChanged(multiMap, true);
        }
      }
      else {
        if (--multiMap.openCount == 0) {
          mapChangeListener.onNotEmptyChanged(multiMap, false);
        }
      }
    }
  }

  /**
   * Adds an object to the list for the given key.
   *
   * @param key    the key to use
   * @param object the object to add
   *
   * @return true if not already present
   */
  public final boolean add(Object key, Object object) {
    synchronized (lists) {
      WeakRefList list = (WeakRefList)lists.get(key);
      if (list == null) {
        // Pop the head of the free list and unlink it, so the reused list no longer chains to
        // other free lists.
        if (this.freeList != null) {
          list = this.freeList;
          this.freeList = this.freeList.nextFree;
          list.nextFree = null;
        }
        else {
          list = new WeakRefList(this.threadSafe, this.reuseIterators, this.listener);
        }
        lists.put(key, list);
      }
      // An object already present by identity returns false; during a transaction the add is only
      // queued.
      return list.add(object);
    }
  }

  /**
   * Returns true if the map has a list for the given key that could contain live items.
   *
   * @param key the key to use
   *
   * @return true if the list exists and is not empty
   */
  public final boolean hasEntries(Object key) {
    synchronized (lists) {
      WeakRefList list = (WeakRefList)lists.get(key);
      // isEmpty() may purge cleared references as a side effect.
      return list != null && !list.isEmpty();
    }
  }

  /**
   * Returns an iterator for the list associated with a key.
   *
   * @param key the key to use
   *
   * @return the iterator: null if none
   */
  public final Iterator iteratorFor(Object key) {
    WeakRefList list;
    synchronized (lists) {
      list = (WeakRefList)lists.get(key);
    }
    // null means no list exists for the key; a returned iterator must be drained so the list's
    // lock is returned and its transaction committed.
    return list != null ? list.iterator() : null;
  }

  /**
   * Removes an object from the list for a given key.
   *
   * @param key    the key to use
   * @param object the object to remove
   */
  public final void remove(Object key, Object object) {
    synchronized (lists) {
      WeakRefList list = (WeakRefList)lists.get(key);
      if (list != null) {
        list.remove(object);
        // During a transaction the removed entry is still in refs, so the list stays mapped until
        // a later remove finds it empty.
        if (list.isEmpty()) {
          lists.remove(key);
          // Push onto the head of the free list; the next add for any key can take this list.
          list.nextFree = this.freeList;
          this.freeList = list;
        }
      }
    }
  }

  /**
   * Returns the keys of the table.
   *
   * @return the key set: null if empty
   */
  public final Set keys() {
    // Returns the map's live key view rather than a copy, read without the lists monitor, and null
    // instead of an empty set.
    return lists.isEmpty() ? null : lists.keySet();
  }

  /**
   * Key to WeakRefList; also the monitor that guards map operations.
   */
  public final Map lists = new HashMap();
  public final boolean reuseIterators;
  public final boolean threadSafe;
  public final WeakRefList.ChangeListener listener;

  /**
   * Head of the recycled lists, linked through nextFree.
   */
  public WeakRefList freeList;
  /**
   * Number of lists last reported as not empty; changed only by updateOpenCount.
   */
  public int openCount;
}
