/*
 * Adapts a request result to AppContext.handleBatchResult, adding the stored origin and item list
 * and dropping the source.
 */
package app.measurement;

import java.util.Objects;

import java.util.List;
import java.util.Map;

public final class ResultCallbackWithList implements ResultCallback {
    public final String origin;
    public final List items;
    public final AppContext appContext;

    public ResultCallbackWithList(AppContext appContext, String str, List list) {
        this.origin = str;
        this.items = list;
        this.appContext = (AppContext) Objects.requireNonNull(appContext);
    }

    @Override
    public final void onResult(String source, int status, Throwable error, byte[] body, Map headers) {
        // The leading true is always passed; the headers are forwarded unchanged after the stored
        // items.
        this.appContext.handleBatchResult(true, status, error, body, this.origin, this.items, headers);
    }
}
