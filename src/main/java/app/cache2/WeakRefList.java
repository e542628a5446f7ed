/*
 * Holds weak references to distinct objects, compared by identity, and iterates them newest first.
 * With reuseIterator, iterator() opens a transaction: add, remove and clear made during it are
 * queued in pendingAdds and pendingRemovals and applied when the iterator runs out. An optional
 * one-permit Semaphore is taken by iterator() and returned only when hasNext() reports false, so
 * callers must drain every iterator to free the lock and end the transaction. The ChangeListener
 * hears only changes between empty and not empty, worked out from refs after each direct change or
 * commit.
 */
package app.cache2;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.Semaphore;

/**
 * A thread-safe list of weak references.
 */

public final class WeakRefList implements ReferenceMaker, Iterable {

  //------------------------------------------------------------------------------------------------------------------
  // Definitions
  //------------------------------------------------------------------------------------------------------------------


  public interface ChangeListener {

    /**
     * Called only when the state differs from the last one sent; a new list starts as reported
     * empty.
     */
    void onNotEmptyChanged(WeakRefList list, boolean notEmpty);
  }


  /**
   * An iterator that ignores items that have been removed.
   */

  public final class WeakRefIterator implements Iterator {

    /**
     * Each call drops the previous item and moves index down to the next live entry not queued for
     * removal, so calling hasNext() twice without next() skips an item.
     */
    @Override
    public final boolean hasNext() {
      synchronized (refs) {
        if (index < 0) {
          // The pass already ended; the transaction was committed and the permit returned.
          return false;
        }
        nextItem = null;
        while (nextItem == null && index > 0) {
          Reference rr = (Reference)refs.get(--index);
          Object oo = rr.get();
          if (oo != null && !pendingRemovals.contains(rr)) {
            nextItem = oo;
          }
        }
        // Running out ends the transaction that iterator() opened, applying the queued changes; an
        // iterator that is not reused has no transaction to end.
        if (nextItem == null) {
          index = -1;
        }
        if (nextItem == null && reuseIterator) {
          commitPending(WeakRefList.this);
        }
      }
      if (nextItem == null) {
        // The permit taken in iterator() is returned only here, once nothing is left.
        if (lock != null) {
          lock.release();
        }
        return false;
      }
      return true;
    }

    /**
     * Returns the item found by the last hasNext() without advancing; next() alone never moves the
     * iterator.
     */
    @Override
    public final Object next() {
      Object item = nextItem;
      if (item == null) {
        throw new NoSuchElementException();
      }
      return item;
    }

    /**
     * One past the next entry to examine; counts down from refs.size() to 0, then -1 once the pass
     * has ended.
     */
    public int index;
    public Object nextItem;


    public WeakRefIterator() {
      // Starting at the end makes iteration run newest first.
      this.index = refs.size();
    }
  }

  //------------------------------------------------------------------------------------------------------------------
  // WeakRefList
  //------------------------------------------------------------------------------------------------------------------


  /**
   * Constructs a list without a lock.
   */
  public WeakRefList() {
    // No lock, one reused iterator, no listener.
    this(false, true, null);
  }

  /**
   * Constructs a list.
   *
   * @param threadSafe true to guard iteration with a lock
   */
  public WeakRefList(boolean threadSafe) {
    this(threadSafe, true, null);
  }

  /**
   * Constructs a list.
   *
   * @param threadSafe     true to guard iteration with a lock
   * @param reuseIterator  true to use a single iterator object if possible
   * @param changeListener notified when the not-empty state changes (may be null)
   */
  public WeakRefList(boolean threadSafe, boolean reuseIterator, ChangeListener changeListener) {
    this.lock = threadSafe ? new Semaphore(1) : null;
    this.reuseIterator = reuseIterator;
    this.refs = new ArrayList();
    this.listener = changeListener;
  }

  @Override
  public final Reference makeReference(Object object) {
    return ReferenceFactory.newWeakReference(this, object);
  }

  /**
   * Cleared weak references still count as entries here, so a list holding only collected objects
   * still reads as not empty.
   */
  public final void updateNotEmpty() {
    if (listener != null) {
      boolean notEmpty = !refs.isEmpty();
      if (this.notEmpty != notEmpty) {
        this.notEmpty = notEmpty;
        listener.onNotEmptyChanged(this, notEmpty);
      }
    }
  }

  /**
   * Marks the start of a reused iteration; throws if one is already in progress.
   */
  public final void beginTransaction() {
    // Without a lock, asking for a second reused iteration before the first is drained throws
    // here.
    if (inTransaction) {
      throw new IllegalStateException();
    }
    inTransaction = true;
  }

  /**
   * Applies the pending removals and additions to the list.
   */
  public final void commitTransaction() {
    if (!inTransaction) {
      throw new IllegalStateException();
    }
    inTransaction = false;
    // Removals are applied first; removeAll matches by Reference equality, which is identity, so
    // only the exact queued entries leave.
    if (!pendingRemovals.isEmpty()) {
      refs.removeAll(pendingRemovals);
      pendingRemovals.clear();
    }
    if (!pendingAdds.isEmpty()) {
      refs.addAll(pendingAdds);
      pendingAdds.clear();
    }
    updateNotEmpty();
  }

  /**
   * Adds an object to the list if it is not already in the table.
   *
   * @param object the object to add
   *
   * @return true if added
   */
  public final boolean add(Object object) {
    synchronized (refs) {
      // Only refs is searched; during a transaction a duplicate already in pendingAdds is caught
      // by addUnique, which returns false for it.
      int index = indexOf(object);
      if (index == -1) {
        if (inTransaction) {
          boolean result = ReferenceLists.addUnique(this, pendingAdds, object);
          ReferenceLists.removeReference(pendingRemovals, object);
          return result;
        }
        else {
          Reference ref = makeReference(object);
          refs.add(ref);
          updateNotEmpty();
          return true;
        }
      }
      else if (inTransaction && pendingRemovals.remove(refs.get(index))) {
        return true;
      }
    }
    return false;
  }

  /**
   * Removes all items from the list.
   */
  public final void clear() {
    synchronized (refs) {
      if (inTransaction) {
        // Every current entry is queued for removal and any add of the same object is cancelled;
        // objects that exist only in pendingAdds are still added at commit.
        for (Iterator i = refs.iterator(); i.hasNext(); ) {
          Reference ref = (Reference)i.next();
          if (!pendingRemovals.contains(ref)) {
            pendingRemovals.add(ref);
          }
          ReferenceLists.removeReference(pendingAdds, ref.get());
        }
      }
      else {
        refs.clear();
        updateNotEmpty();
      }
    }
  }

  /**
   * Identity search from the newest end; it takes no lock itself, and add and remove call it while
   * holding the refs monitor. A null object always gives -1.
   */
  public final int indexOf(Object object) {
    if (object == null) {
      return -1;
    }
    for (int i = refs.size() - 1; i >= 0; --i) {
      Reference ref = (Reference)refs.get(i);
      Object referent = ref.get();
      if (referent == object) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Returns true if the list is empty or all its items have been garbage-collected.
   *
   * @return true if empty
   */
  public final boolean isEmpty() {
    synchronized (refs) {
      // refs is purged only outside a transaction, because a running iterator walks it by index.
      if (!inTransaction) {
        ReferenceLists.purgeCleared(refs);
        return refs.isEmpty();
      }
      return refs.isEmpty() && pendingAdds.isEmpty();
    }
  }

  @Override
  public final Iterator iterator() {
    if (lock != null) {
      // The permit is taken before entering the refs monitor, so waiting for it does not block add
      // or remove.
      lock.acquireUninterruptibly();
    }
    synchronized (refs) {
      if (!reuseIterator) {
        if (refs.isEmpty()) {
          // nothing to iterate, so the lock is given back straight away
          if (lock != null) {
            lock.release();
          }
          return Collections.emptyIterator();
        }
        return new WeakRefIterator();
      }
      else {
        // Even an empty list opens a transaction; the first hasNext() then finds nothing, commits
        // and returns the permit.
        beginTransaction();
        if (cachedIterator == null) {
          cachedIterator = new WeakRefIterator();
        }
        else {
          // Rewinding the shared iterator means any earlier handle to it now walks this new pass.
          cachedIterator.index = refs.size();
          cachedIterator.nextItem = null;
        }
        return cachedIterator;
      }
    }
  }

  /**
   * Removes an object from the list if present.
   *
   * @param object the object to remove
   *
   * @return true if found
   */
  public final boolean remove(Object object) {
    synchronized (refs) {
      int index = indexOf(object);
      if (index != -1) {
        if (inTransaction) {
          // The entry stays in refs so the running iterator's index stays valid; the iterator
          // skips it because it is in pendingRemovals.
          Reference ref = (Reference)refs.get(index);
          if (!pendingRemovals.contains(ref)) {
            pendingRemovals.add(ref);
          }
          ReferenceLists.removeReference(pendingAdds, ref.get());
        }
        else {
          refs.remove(index);
          updateNotEmpty();
        }
        return true;
      }
    }
    return false;
  }

  public static List getRefs(WeakRefList list) {
    return list.refs;
  }

  public static List getPendingRemovals(WeakRefList list) {
    return list.pendingRemovals;
  }

  public static boolean isReuseIterator(WeakRefList list) {
    return list.reuseIterator;
  }

  /**
   * Lets the inner iterator end the transaction; throws IllegalStateException if none is open.
   */
  public static void commitPending(WeakRefList list) {
    list.commitTransaction();
  }

  public static Semaphore getLock(WeakRefList list) {
    return list.lock;
  }

  public boolean inTransaction;
  /**
   * Entries still in refs that the commit will delete; the contains checks keep it free of
   * duplicates.
   */
  public final List pendingRemovals = new ArrayList();
  /**
   * New references waiting for the commit, appended after the removals.
   */
  public final List pendingAdds = new ArrayList();
  public final Semaphore lock;
  public final boolean reuseIterator;
  public final List refs;
  public final ChangeListener listener;
  /**
   * Last state sent to the listener; it starts false, so the first add reports true.
   */
  public boolean notEmpty;

  /**
   * Created on the first reused iteration and rewound for each later one.
   */
  public WeakRefIterator cachedIterator;

  // For use by WeakMultiMap, which keeps an internal list of freed items to avoid creating new ones.
  public WeakRefList nextFree;
}
