/*
 * Default advertising ID source with no members, used by AdvertisingIdFactory as its initial
 * source.
 */
package adid;

public final class DefaultAdvertisingIdSource implements AdvertisingIdSource {
}
