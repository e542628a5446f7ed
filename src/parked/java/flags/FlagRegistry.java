/*
 * Collects flag items in insertion order. register appends with no duplicate check, so an item
 * registered twice is listed twice.
 */
package flags;

import java.util.ArrayList;
import java.util.Collection;

public class FlagRegistry {
  public final Collection registeredItems = new ArrayList<>();
  public final Collection listenerItems = new ArrayList<>();
  public final Collection queuedItems = new ArrayList<>();

  public final void register(FlagItem item) {
    this.registeredItems.add(item);
  }
}
