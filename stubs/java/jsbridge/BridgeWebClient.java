/*
 * Stand-in for the JsBridge library's web client part (com.github.lzyzsd:jsbridge, served only from
 * JitPack; renamed jsbridge.BridgeWebClient in the tree): when a page has loaded it defines
 * window.WebViewJavascriptBridge (callHandler(name, data, callback) over the JsBridge interface,
 * answers routed back by callback id); it also takes the library's own yy:// links
 * (yy://HANDLER?data=...&callbackId=...) as calls instead of navigations.
 */
package jsbridge;

import android.net.Uri;
import android.webkit.WebView;

public class BridgeWebClient {
    static final String SCHEME = "yy://";

    static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var cbs={},n=0;window.WebViewJavascriptBridge={"
            + "callHandler:function(name,data,cb){var id='cb_'+(++n);if(cb)cbs[id]=cb;"
            + "window." + JsBridge.INTERFACE_NAME + ".callHandler(name,typeof data==='string'?data:JSON.stringify(data),id);},"
            + "_handleResponse:function(id,data){var cb=cbs[id];delete cbs[id];if(cb)cb(data);}};"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));})();";

    private final JsBridge bridge;

    public BridgeWebClient(JsBridge bridge) {
        this.bridge = bridge;
    }

    public void onPageFinished(WebView view, String url) {
        view.evaluateJavascript(BRIDGE_JS, null);
    }

    /** True when the url was a bridge call, which the bridge has taken. */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null || !url.startsWith(SCHEME) || bridge == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        bridge.dispatch(uri.getHost(), uri.getQueryParameter("data"), uri.getQueryParameter("callbackId"));
        return true;
    }
}
