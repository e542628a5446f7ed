/*
 * Looks up the SearchSession for a request id, given a validity flag.
 */
package app.search2;

import org.jetbrains.annotations.NotNull;

public interface StateResolver {
    SearchSession resolveState(@NotNull String requestId, boolean isValid);
}
