/*
 * Exposes the current search service config and an observable state object.
 */
package app.search2;

import state.ObservableState;

public interface StateHolder2 {
    SearchServiceConfig getPolicy();

    ObservableState getState();
}
