/*
 * An immutable pair of a Status and an int status code, both set once in the constructor and
 * returned unchanged by the two getters.
 */
package app.wearable;

import com.google.android.gms.common.api.Status;

import wear.channel.ResultContract;

/**
 * Status result implementation.
 */
public final class StatusResult implements ResultContract.StatusCodeResult {
    public final int statusCode;
    public final Status status;

    /**
     * Takes the Status first and the int code second.
     */
    public StatusResult(Status status, int sCode) {
        this.status = status;
        this.statusCode = sCode;
    }

    @Override
    public final int getStatusCode() {
        return this.statusCode;
    }

    @Override
    public final Status getStatus() {
        return this.status;
    }
}
