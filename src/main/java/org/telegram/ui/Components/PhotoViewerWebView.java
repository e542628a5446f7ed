package org.telegram.ui.Components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * Shows a web page's embedded video player (a link preview's video). The page reports its
 * playback through the PlayerBridge JavaScript interface: onPlayerProgress(positionMs, durationMs).
 */
public class PhotoViewerWebView extends FrameLayout {
    private final WebView webView;
    private volatile int currentPosition;
    private volatile int videoDuration;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public PhotoViewerWebView(Context context) {
        super(context);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void onPlayerProgress(int positionMs, int durationMs) {
                currentPosition = positionMs;
                videoDuration = durationMs;
            }
        }, "PlayerBridge");
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void loadVideo(String embedUrl) {
        currentPosition = 0;
        videoDuration = 0;
        webView.loadUrl(embedUrl);
    }

    /** The position the page last reported, in milliseconds. */
    public int getCurrentPosition() {
        return currentPosition;
    }

    /** The video's length as the page last reported it, in milliseconds (0 until known). */
    public int getVideoDuration() {
        return videoDuration;
    }
}
