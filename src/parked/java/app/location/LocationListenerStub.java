/*
 * Declares itself a locationapi.ListenerApi but adds no fields or methods.
 */
package app.location;

public final class LocationListenerStub implements locationapi.ListenerApi {

}
