/*
 * Callback that hands a single boolean result to its receiver.
 */
package app.home.ui;

public interface BooleanCallback {
    void onResult(boolean result);
}
