/*
 * Exposes a PhotoPickListener that turns a JSON parameter string into a rights request for one
 * chat and answers through PinnedMsgCallback.
 */
package app.bridge2;

import android.util.Log;

import app.ids.ChatBridgeProvider;

import app.jsbridge.PhotoPickListener;
import app.jsbridge.ResultCallback2;

import app.jsutil.JsCallbacks;

import com.lanmerex.TmExtApp.web.js.JSPinnedMsgParam;

public abstract class PinnedMsgBridge2 {
     public static final PhotoPickListener asBridge() {
          return (jsonParam, callback) -> handlePinnedParams(jsonParam, callback);
     }

     /**
      * A null string skips parsing, and a missing param or chat id leads to a request for chat id
      * 0. Any Throwable, including a parse failure, is reported as a bad-params error when the
      * callback is non-null and is otherwise dropped.
      */
     private static final void handlePinnedParams(String jsonParams, ResultCallback2 callback) {
          try {
               JSPinnedMsgParam param = null;
               if (jsonParams != null) {
                    param = (JSPinnedMsgParam) JsCallbacks.fromJson(jsonParams, JSPinnedMsgParam.class);
               }

               Log.d("dev-test-pinned_param", String.valueOf(param != null ? param.getChatId() : null));

               ChatBridgeProvider.INSTANCE.getChatBridge().requestRights((param != null && param.getChatId() != null) ? (long) param.getChatId() : 0L, new PinnedMsgCallback(callback));
          } catch (Throwable throwable) {
               if (callback != null) {
                    JsCallbacks.callError(callback, "Bad params !");
               }
          }
     }
}
