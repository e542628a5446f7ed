/*
 * A single callback that receives the current loading flag each time the state changes.
 */
package app.home;

public interface HomeStateListener {

    void onStateChanged(boolean isLoading);
}
