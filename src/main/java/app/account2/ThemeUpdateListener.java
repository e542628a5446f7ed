/*
 * Callback with a single no-argument method, onEvent, carrying no payload.
 */
package app.account2;

public interface ThemeUpdateListener {
    void onEvent();
}
