/*
 * Adapts a request result to AppContext.handleResult, supplying the stored origin and event record
 * and dropping the source and headers.
 */
package app.measurement;

import java.util.Objects;

import java.util.Map;

public final class ResultCallbackWithConfig implements ResultCallback {
    public final String origin;
    public final EventRecord eventRecord;
    public final AppContext appContext;

    public ResultCallbackWithConfig(AppContext appContext, String str, EventRecord eventRecord) {
        this.origin = str;
        this.eventRecord = eventRecord;
        this.appContext = (AppContext) Objects.requireNonNull(appContext);
    }

    @Override
    public final void onResult(String source, int status, Throwable error, byte[] body, Map headers) {
        // Argument order differs from onResult: origin comes first and the event record replaces
        // the headers.
        this.appContext.handleResult(this.origin, status, error, body, this.eventRecord);
    }
}
