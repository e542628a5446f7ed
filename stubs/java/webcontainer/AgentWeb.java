/*
 * Stand-in for AgentWeb (com.just.agentweb.AgentWeb, served only from JitPack; in the package
 * webcontainer in the tree), done over Android's WebView. The builder puts a
 * WebView (with a thin progress bar when defaults() is asked for) into the given parent, joins the
 * JS bridge to it, and passes the page's events to the given chrome and web clients. A main-frame
 * load error shows the error layout (a tap reloads). Links that are not http(s) leave for another
 * app as the open mode says. go(url) loads the page.
 */
package webcontainer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import jsbridge.JsBridge;

public class AgentWeb {

    public enum SecurityLevel {
        /** File and content URLs are kept out of the page. */
        STRICT_CHECK,
        DEFAULT_CHECK
    }

    private final Activity activity;
    private final FrameLayout frame;
    private final WebView webView;
    private final WebLifeCycle lifeCycle;

    private AgentWeb(Activity activity, FrameLayout frame, WebView webView) {
        this.activity = activity;
        this.frame = frame;
        this.webView = webView;
        this.lifeCycle = new WebLifeCycle(webView);
    }

    public static Builder from(Activity activity) {
        return new Builder(activity);
    }

    public WebView getWebView() {
        return webView;
    }

    public WebLifeCycle webLifeCycle() {
        return lifeCycle;
    }

    /** The back key goes back in the page's history while there is one. */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public AgentWeb go(String url) {
        if (url != null && !url.isEmpty()) {
            webView.loadUrl(url);
        }
        return this;
    }

    public AgentWeb ready() {
        return this;
    }

    public AgentWeb build() {
        return this;
    }

    /** Forwards the activity's lifecycle to the page. */
    public static final class WebLifeCycle {
        private final WebView webView;

        WebLifeCycle(WebView webView) {
            this.webView = webView;
        }

        public void onResume() {
            webView.onResume();
            webView.resumeTimers();
        }

        public void onPause() {
            webView.onPause();
        }

        public void onDestroy() {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.destroy();
        }
    }

    public static final class Builder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams params;
        private boolean indicator;
        private WebChromeClient chromeClient;
        private WebViewClient webViewClient;
        private JsBridge jsBridge;
        private int errorLayout;
        private int errorClickId = -1;
        private SecurityLevel securityLevel = SecurityLevel.DEFAULT_CHECK;
        private WebClientConfig.OpenMode openMode = WebClientConfig.OpenMode.ASK;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setParent(ViewGroup parent, ViewGroup.LayoutParams params) {
            this.parent = parent;
            this.params = params;
            return this;
        }

        /** The default look: a progress bar over the page while it loads. */
        public Builder defaults() {
            indicator = true;
            return this;
        }

        public Builder setChromeClient(WebChromeClient client) {
            chromeClient = client;
            return this;
        }

        public Builder setWebViewClient(WebViewClient client) {
            webViewClient = client;
            return this;
        }

        public Builder setJsBridge(JsBridge bridge) {
            jsBridge = bridge;
            return this;
        }

        public Builder setErrorView(int layout, int clickId) {
            errorLayout = layout;
            errorClickId = clickId;
            return this;
        }

        public Builder setSecurityLevel(SecurityLevel level) {
            securityLevel = level;
            return this;
        }

        public Builder setOpenMode(WebClientConfig.OpenMode mode) {
            openMode = mode;
            return this;
        }

        public AgentWeb createWeb() {
            FrameLayout frame = new FrameLayout(activity);
            WebView webView = new WebView(activity);
            webView.getSettings().setDomStorageEnabled(true);
            if (securityLevel == SecurityLevel.STRICT_CHECK) {
                webView.getSettings().setAllowFileAccess(false);
                webView.getSettings().setAllowContentAccess(false);
            }
            frame.addView(webView, new FrameLayout.LayoutParams(-1, -1));
            ProgressBar progress = null;
            if (indicator) {
                progress = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
                progress.setMax(100);
                frame.addView(progress, new FrameLayout.LayoutParams(-1, (int) (3 * activity.getResources().getDisplayMetrics().density)));
            }
            View errorView = null;
            if (errorLayout != 0) {
                errorView = LayoutInflater.from(activity).inflate(errorLayout, frame, false);
                errorView.setVisibility(View.GONE);
                frame.addView(errorView);
            }
            if (jsBridge != null) {
                jsBridge.attach(webView);
            }
            webView.setWebChromeClient(new ChromeRelay(chromeClient, progress));
            webView.setWebViewClient(new ClientRelay(activity, webViewClient, errorView, errorClickId, openMode));
            if (parent != null) {
                parent.addView(frame, params != null ? params : new ViewGroup.LayoutParams(-1, -1));
            }
            return new AgentWeb(activity, frame, webView);
        }
    }

    private static final class ChromeRelay extends WebChromeClient {
        private final WebChromeClient target;
        private final ProgressBar progress;

        ChromeRelay(WebChromeClient target, ProgressBar progress) {
            this.target = target;
            this.progress = progress;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (progress != null) {
                progress.setProgress(newProgress);
                progress.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
            if (target != null) {
                target.onProgressChanged(view, newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (target != null) {
                target.onReceivedTitle(view, title);
            }
        }
    }

    private static final class ClientRelay extends WebViewClient {
        private final Activity activity;
        private final WebViewClient target;
        private final View errorView;
        private final WebClientConfig.OpenMode openMode;

        ClientRelay(Activity activity, WebViewClient target, View errorView, int clickId, WebClientConfig.OpenMode openMode) {
            this.activity = activity;
            this.target = target;
            this.errorView = errorView;
            this.openMode = openMode;
            if (errorView != null) {
                View clickable = clickId > 0 ? errorView.findViewById(clickId) : errorView;
                (clickable != null ? clickable : errorView).setOnClickListener(v -> {
                    errorView.setVisibility(View.GONE);
                    WebView web = findWeb(errorView);
                    if (web != null) {
                        web.reload();
                    }
                });
            }
        }

        private static WebView findWeb(View errorView) {
            ViewGroup frame = (ViewGroup) errorView.getParent();
            for (int i = 0; frame != null && i < frame.getChildCount(); i++) {
                if (frame.getChildAt(i) instanceof WebView) {
                    return (WebView) frame.getChildAt(i);
                }
            }
            return null;
        }

        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (target != null && target.shouldOverrideUrlLoading(view, url)) {
                return true;
            }
            return leaveForOtherApp(url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (target != null && target.shouldOverrideUrlLoading(view, request)) {
                return true;
            }
            return leaveForOtherApp(request.getUrl().toString());
        }

        /** http(s) stays in the page; any other scheme goes to the app that takes it, as the mode says. */
        private boolean leaveForOtherApp(String url) {
            if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
                return false;
            }
            if (openMode == WebClientConfig.OpenMode.DISALLOW) {
                return true;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (openMode == WebClientConfig.OpenMode.ASK) {
                new AlertDialog.Builder(activity)
                        .setMessage(url)
                        .setPositiveButton(android.R.string.ok, (d, w) -> open(intent))
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            } else {
                open(intent);
            }
            return true;
        }

        private void open(Intent intent) {
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (target != null) {
                target.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (target != null) {
                target.onPageFinished(view, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (request.isForMainFrame() && errorView != null) {
                errorView.setVisibility(View.VISIBLE);
                errorView.bringToFront();
            }
            if (target != null) {
                target.onReceivedError(view, request, error);
            }
        }
    }
}
