/*
 * Turns each list's changes between empty and not empty into updates of the owning map's count of
 * non-empty lists, which reports to the map listener. One adapter is shared by every list of a
 * map.
 */
package app.cache2;

public final class MapListenerAdapter implements WeakRefList.ChangeListener {

  @Override
  public final void onNotEmptyChanged(WeakRefList list, boolean notEmpty) {
    WeakMultiMap.updateOpenCount(map, mapChangeListener, list, notEmpty);
  }

  public final WeakMultiMap map;
  private final WeakMultiMap.MapChangeListener mapChangeListener;

  public MapListenerAdapter(WeakMultiMap map, WeakMultiMap.MapChangeListener mapChangeListener) {
    this.map = map;
    this.mapChangeListener = mapChangeListener;
  }
}
