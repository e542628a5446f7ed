/*
 * Defines keyed, named flag values. Constructing any item adds it to the shared registry held by
 * FlagRegistryHolder, and that includes the boolean variant built by the factory method.
 */
package flags;

public abstract class FlagItem {
  public final int key;
  public final String name;
  public final Object value;

  public FlagItem(int key, String name, Object value, FlagMarker flagMarker) {
    this.key = key;
    this.name = name;
    this.value = value;

    // Every created item is registered with the shared registry.
    FlagRegistryHolder.getRegistry().register(this);
  }

  /**
   * The boxed value is stored unchanged, so a null Boolean becomes a null value.
   */
  public static FlagItem.BooleanFlagItem createBooleanItem(int key, String name, Boolean value) {
    return new FlagItem.BooleanFlagItem(key, name, value);
  }

  public static class BooleanFlagItem extends FlagItem {
    public BooleanFlagItem(int key, String name, Boolean value) {
      super(key, name, value, (FlagMarker) null);
    }
  }

}
