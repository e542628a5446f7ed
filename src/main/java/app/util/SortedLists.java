/*
 * Keeps an ArrayList of mutually comparable elements in ascending order, so both methods rely on
 * the list already being sorted for binarySearch to work.
 */
package app.util;

import java.util.ArrayList;
import java.util.Collections;

public abstract class SortedLists {

  public static int insertSorted(ArrayList lst, Comparable newElem) {
    int pos = Collections.binarySearch(lst, newElem);
    if (pos >= 0) {
      throw new IllegalArgumentException("Element already exists in list");
    }
    // An absent element yields -(insertion point)-1, so a result of -3 becomes position 2.
    pos = -pos - 1;
    lst.add(pos, newElem);
    return pos;
  }

  public static boolean removeSorted(ArrayList lst, Comparable o) {
    int pos = Collections.binarySearch(lst, o);
    if (pos >= 0) {
      lst.remove(pos);
      return true;
    }
    return false;
  }
}
