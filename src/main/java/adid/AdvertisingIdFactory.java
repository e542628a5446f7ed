/*
 * Holds the shared advertising ID source in a volatile field, starting with
 * DefaultAdvertisingIdSource.
 */
package adid;

public abstract class AdvertisingIdFactory {

  public static volatile AdvertisingIdSource provider = new DefaultAdvertisingIdSource();

  public static void init() {
  }

  public static void configure(int gmsCoreVersion) {
  }

}
