/*
 * Stand-in for the JsBridge library's bridge (com.github.lzyzsd:jsbridge, served only from JitPack;
 * renamed jsbridge.JsBridge in the tree), done over Android's WebView: handlers are registered by
 * name; the page calls one through the object added with addJavascriptInterface
 * (window.NexusJsBridge.callHandler(name, data, callbackId), which BridgeWebClient wraps as
 * WebViewJavascriptBridge.callHandler(name, data, callback)); the handler runs on the main thread
 * and its answer goes back to the page's callback with evaluateJavascript.
 */
package jsbridge;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JsBridge {
    /** Name of the Java object the page sees. */
    public static final String INTERFACE_NAME = "NexusJsBridge";

    private final Activity activity;
    private final Map<String, BridgeHandler> handlers = new ConcurrentHashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private WebView webView;

    public JsBridge(Activity activity) {
        this.activity = activity;
    }

    public void register(String name, BridgeHandler handler) {
        handlers.put(name, handler);
    }

    /** Joins the bridge to a page: turns JavaScript on and adds the interface object. */
    public void attach(WebView view) {
        webView = view;
        view.getSettings().setJavaScriptEnabled(true);
        view.addJavascriptInterface(new PageInterface(), INTERFACE_NAME);
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Runs the named handler with the page's data; its answer is sent to callbackId. A name with no
     * handler gets {"error":"no handler: name","ret":-1}.
     */
    public void dispatch(String name, String data, String callbackId) {
        main.post(() -> {
            CallBackFunction function = answer -> respond(callbackId, answer);
            BridgeHandler handler = handlers.get(name);
            if (handler == null) {
                function.onCallBack("{\"error\":" + JSONObject.quote("no handler: " + name) + ",\"ret\":-1}");
                return;
            }
            handler.handler(data, function);
        });
    }

    private void respond(String callbackId, String answer) {
        if (callbackId == null || callbackId.isEmpty() || webView == null || activity.isFinishing()) {
            return;
        }
        String script = "window.WebViewJavascriptBridge && WebViewJavascriptBridge._handleResponse("
                + JSONObject.quote(callbackId) + "," + JSONObject.quote(answer == null ? "" : answer) + ");";
        main.post(() -> webView.evaluateJavascript(script, null));
    }

    /** The object the page calls; WebView runs its methods on a background thread. */
    public final class PageInterface {
        @JavascriptInterface
        public void callHandler(String name, String data, String callbackId) {
            dispatch(name, data, callbackId);
        }
    }
}
