/*
 * Works on lists of Reference objects, comparing referents by identity and dropping entries whose
 * referents have been collected while adding, sweeping or removing. Every loop walks from the end,
 * so removing at index i never shifts an index still to be visited.
 */
package app.cache2;

import java.lang.ref.Reference;
import java.util.List;

/**
 * Helper methods for working on lists of references.
 */

public abstract class ReferenceLists {

  /**
   * Creates a reference to the given object and adds it to the list.
   * Scans the existing list to ensure the same object is not added twice (unless its reference has been garbage
   * collected), and purges any references whose objects have been garbage collected.
   *
   * @param referenceMaker the object responsible for creating references
   * @param list           the list to check
   * @param object         the object to search for
   *
   * @return true if the object was added
   */
  public static boolean addUnique(ReferenceMaker referenceMaker, List list, Object object) {
    boolean found = false;
    for (int i = list.size() - 1; i >= 0; --i) {
      Reference ref = (Reference)list.get(i);
      // A null entry is treated like a cleared reference and removed.
      Object l = ref != null ? ref.get() : null;
      if (l == null) {
        list.remove(i);
      }
      else if (l == object) {
        found = true;
      }
    }
    if (!found) {
      Reference ref = referenceMaker.makeReference(object);
      if (ref != null) {
        list.add(ref);
        return true;
      }
      else {
        // The maker must return a reference; null is rejected rather than stored.
        throw new IllegalArgumentException();
      }
    }
    return false;
  }

  /**
   * Removes references whose objects have been garbage collected.
   *
   * @param list the list to process
   */
  public static void purgeCleared(List list) {
    if (list != null) {
      for (int i = list.size() - 1; i >= 0; --i) {
        Reference ref = (Reference)list.get(i);
        if (ref.get() == null) {
          list.remove(i);
        }
      }
    }
  }

  /**
   * Searches the list from the end and removes the first reference that refers to the given object or has been
   * cleared.
   *
   * @param list   the list to search
   * @param object the object to search for
   *
   * @return true if a reference was removed
   */
  public static boolean removeReference(List list, Object object) {
    for (int i = list.size() - 1; i >= 0; --i) {
      Reference ref = (Reference)list.get(i);
      Object referent = ref.get();
      // At most one entry goes per call, and a cleared entry nearer the end is taken before the
      // object itself is reached.
      if (referent == null || referent == object) {
        list.remove(i);
        return true;
      }
    }
    return false;
  }
}
