/*
 * Single-method callback that is handed a MapsInitializer.InitResult value.
 */
package maps.internal;

public interface MapInitCallback {
    void onInit(MapsInitializer.InitResult result);
}
