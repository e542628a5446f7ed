/*
 * Declares itself a locationapi.AdapterApi but adds no fields or methods.
 */
package app.location;

import locationapi.AdapterApi;

public final class LocationApiAdapter implements AdapterApi {

}
