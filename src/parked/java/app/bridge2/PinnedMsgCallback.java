/*
 * Adapts a list result back to a ResultCallback2: non-empty data becomes a ChatPingMsgRet success,
 * while empty data and errors become error calls. Each outcome is silently skipped when the
 * callback is null.
 */
package app.bridge2;

import app.jsbridge.ResultCallback2;

import com.lanmerex.TmExtApp.bridge.bridgeinterface.ChatPingMsgRet;

import java.util.List;

import app.bridge.callback.ListResultCallback;

import app.jsutil.JsCallbacks;

public final class PinnedMsgCallback implements ListResultCallback {

    final ResultCallback2 callback;

    PinnedMsgCallback(ResultCallback2 callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(Long dialogId, List data) {
        // Null and empty lists are both errors, so a success always carries at least one item.
        if (data == null || data.isEmpty()) {

            if (callback != null) {
                JsCallbacks.callError(callback, "Empty data !");
            }

            return;
        }

        ChatPingMsgRet rsp = new ChatPingMsgRet(dialogId, data);
        if (callback != null) {
            JsCallbacks.callSuccess(callback, rsp);
        }
    }

    @Override
    public void onError(String msg) {
        if (callback != null) {
            // A null message is replaced by fixed text.
            JsCallbacks.callError(callback, msg == null ? "Call onFailed !" : msg);
        }
    }
}
