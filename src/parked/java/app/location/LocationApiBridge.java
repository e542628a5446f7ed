/*
 * Declares itself a locationapi.BridgeApi but adds no fields or methods.
 */
package app.location;

public final class LocationApiBridge implements locationapi.BridgeApi {

}
