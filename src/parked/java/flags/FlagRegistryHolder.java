/*
 * Process-wide singleton, created in the static initializer, that holds one registry and one flag
 * state. Every read goes through the class lock, so all callers share the same objects.
 */
package flags;

public final class FlagRegistryHolder {

  public static FlagRegistryHolder instance;
  public final FlagRegistry registry = new FlagRegistry();
  public final FlagState state = new FlagState();

  public static FlagRegistry getRegistry() {
    return getInstance().registry;
  }

  public static FlagRegistryHolder getInstance() {
    synchronized (FlagRegistryHolder.class) {
      return instance;
    }
  }

  static {
    FlagRegistryHolder holder = new FlagRegistryHolder();
    synchronized (FlagRegistryHolder.class) {
      instance = holder;
    }
  }

}
