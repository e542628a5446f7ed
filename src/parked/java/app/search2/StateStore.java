/*
 * Gets and replaces the stored SearchServiceManagerState; storeState requires a non-null state.
 */
package app.search2;

import org.jetbrains.annotations.NotNull;

public interface StateStore {
    SearchServiceManagerState getStoredState();

    void storeState(@NotNull SearchServiceManagerState managerState);
}
