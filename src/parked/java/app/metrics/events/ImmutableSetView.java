/*
 * Presents a read-only set whose membership test and size come from the backing map, while
 * iteration and array copying walk the list view, so both must hold the same elements.
 */
package app.metrics.events;

import java.util.Iterator;

public final class ImmutableSetView extends AbstractImmutableSet {
  public final transient BackingMap map;
  public final transient ListView list;

  public ImmutableSetView(BackingMap map, ListView list) {
    this.map = map;
    this.list = list;
  }

  @Override
  public final int copyIntoArray(Object[] dst, int offset) {
    return list.copyIntoArray(dst, offset);
  }

  @Override
  public final boolean contains(Object target) {
    // A key the map maps to null counts as absent.
    return map.get(target) != null;
  }

  @Override
  public final Iterator iterator() {
    return list.listIterator(0);
  }

  @Override
  public final int size() {
    return map.size();
  }
}
