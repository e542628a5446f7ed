/*
 * Callback contract with one method, onStateChanged, which passes no data to implementers.
 */
package search.settings.model;

public interface StateListener {
    void onStateChanged();
}
