/*
 * Sink for named events, each tied to the search session concerned.
 */
package app.search2;

import org.jetbrains.annotations.NotNull;

public interface EventDispatcher {
    void dispatchEvent(@NotNull String eventName, @NotNull SearchSession session);
}
