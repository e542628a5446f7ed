/*
 * Contract for submitting a page of result items for reporting, and for signalling report
 * additions, removals, a reset and a per-request clear. Every submit, add and remove call carries
 * three BatchAction arguments named lastPage, ready and failed, while the reset and clear calls
 * take none.
 */
package app.search2;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public interface ReportSink {
    void submitReport(@NotNull String query, @NotNull String requestId, @NotNull String botUsername,
                      @NotNull List<UnifiedSearchResultItem> items, @NotNull Function1<? super SearchFallbackPage, Unit> lastPage, @NotNull Function1<? super SearchFallbackPage, Unit> ready, @NotNull Function1<? super Throwable, Unit> failed);

    void onReset();

    void reportAdded(@NotNull String query, @NotNull String requestId, @NotNull String botUsername, @NotNull Function1<? super SearchFallbackPage, Unit> lastPage, @NotNull Function1<? super SearchFallbackPage, Unit> ready, @NotNull Function1<? super Throwable, Unit> failed);

    void reportRemoved(@NotNull String query, @NotNull String requestId, @NotNull String botUsername, @NotNull Function1<? super SearchFallbackPage, Unit> lastPage, @NotNull Function1<? super SearchFallbackPage, Unit> ready, @NotNull Function1<? super Throwable, Unit> failed);

    void reportCleared(@NotNull String requestId);
}
