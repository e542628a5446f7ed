/*
 * Empty marker interface for advertising ID sources held by AdvertisingIdFactory.
 */
package adid;

public interface AdvertisingIdSource {
}
