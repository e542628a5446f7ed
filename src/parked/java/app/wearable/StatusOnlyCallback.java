/*
 * Discards every Status passed to onStatusResult; nothing is stored or forwarded.
 */
package app.wearable;

import com.google.android.gms.common.api.Status;

/**
 * Callback that ignores status results.
 */
public final class StatusOnlyCallback extends PendingResult {
    @Override
    public final void onStatusResult(Status status) {
    }
}
