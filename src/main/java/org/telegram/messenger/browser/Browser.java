package org.telegram.messenger.browser;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import org.telegram.messenger.FileLog;
import org.telegram.ui.LaunchActivity;

import java.util.Locale;

/**
 * Opens links. A messenger link (tg: scheme, or t.me / telegram.me / telegram.dog host) goes to
 * LaunchActivity as an ACTION_VIEW intent, which opens it inside the app; any other link goes to
 * the system's browser (ACTION_VIEW).
 */
public class Browser {

    /** Shown while a link is being resolved: init when it starts, end when it is done. */
    public static class Progress {
        private Runnable onCancelListener;

        public void init() {
        }

        public void end() {
            end(false);
        }

        public void end(boolean replaced) {
        }

        public void onCancel(Runnable onCancel) {
            onCancelListener = onCancel;
        }

        /** The user gave up waiting: runs the cancel listener, then ends. */
        public void cancel() {
            if (onCancelListener != null) {
                onCancelListener.run();
                onCancelListener = null;
            }
            end(true);
        }

        /** Cancels like cancel(), telling end whether a newer open replaced this one. */
        public void cancel(boolean replaced) {
            if (onCancelListener != null) {
                onCancelListener.run();
                onCancelListener = null;
            }
            end(replaced);
        }
    }

    private static boolean isMessengerHost(String host) {
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        if (host.startsWith("www.")) {
            host = host.substring(4);
        }
        return host.equals("t.me") || host.equals("telegram.me") || host.equals("telegram.dog");
    }

    /** Whether the link is one the app opens itself (a tg: link or a t.me-style link). */
    public static boolean isInternalUrl(String url, boolean[] forceBrowser) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url.contains("://") || url.startsWith("tg:") ? url : "https://" + url);
        return isInternalUri(uri, forceBrowser);
    }

    public static boolean isInternalUri(Uri uri, boolean[] forceBrowser) {
        if (uri == null) {
            return false;
        }
        if ("tg".equalsIgnoreCase(uri.getScheme())) {
            return true;
        }
        return isMessengerHost(uri.getHost());
    }

    /** The user or channel name of a t.me link ("t.me/name/123" gives "name"), or null. */
    public static String extractUsername(String link) {
        if (TextUtils.isEmpty(link)) {
            return null;
        }
        Uri uri = Uri.parse(link.contains("://") || link.startsWith("tg:") ? link : "https://" + link);
        if ("tg".equalsIgnoreCase(uri.getScheme())) {
            String domain = uri.getQueryParameter("domain");
            return TextUtils.isEmpty(domain) ? null : domain;
        }
        if (!isMessengerHost(uri.getHost()) || uri.getPathSegments().isEmpty()) {
            return null;
        }
        String name = uri.getPathSegments().get(0);
        if (name.startsWith("@")) {
            name = name.substring(1);
        }
        return name.isEmpty() || name.equals("joinchat") || name.startsWith("+") ? null : name;
    }

    public static void openUrl(Context context, String url) {
        if (url == null) {
            return;
        }
        openUrl(context, Uri.parse(url), true, true, null);
    }

    public static void openUrl(Context context, Uri uri) {
        openUrl(context, uri, true, true, null);
    }

    public static void openUrl(Context context, String url, boolean allowCustom) {
        if (url == null) {
            return;
        }
        openUrl(context, Uri.parse(url), allowCustom, true, null);
    }

    /**
     * Opens a link: in the app when it is a messenger link; a web link, when allowCustom, in the
     * app's own web page (WebActivity, windowed); else in the system browser.
     */
    public static void openUrl(Context context, Uri uri, boolean allowCustom, boolean tryTelegraph, Progress progress) {
        if (context == null || uri == null) {
            return;
        }
        if (uri.getScheme() == null) {
            uri = Uri.parse("https://" + uri);
        }
        if (progress != null) {
            progress.init();
        }
        try {
            if (isInternalUri(uri, null)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setClass(context, LaunchActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else if (allowCustom && ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))) {
                com.lanmerex.TmExtApp.web.WebActivity.Companion.getLauncher().open(context, uri.toString(), "", false);
            } else {
                openUrlInSystemBrowser(context, uri.toString());
            }
        } finally {
            if (progress != null) {
                progress.end();
            }
        }
    }

    /** Opens the link with ACTION_VIEW in whichever app the system picks. */
    public static void openUrlInSystemBrowser(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url.contains("://") || url.contains(":") ? url : "https://" + url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            FileLog.e(e);
        }
    }

    /** Opens the link from inside the app's container (LaunchActivity) when it is a messenger link, else in the browser. */
    public static void openUrlInContainerActivity(Context context, String url) {
        openUrl(context, url);
    }

    /**
     * The long form My Disk's file list calls: forceNotInternalForApps sends even messenger links to
     * the system browser, and errorText, when given, is shown as a toast if no app can open the link.
     * The other flags pick in-app browser modes that this build does not have; they are not read.
     */
    public static void openUrl(Context context, Uri uri, boolean allowCustom, boolean tryTelegraph,
                               boolean forceNotInternalForApps, Progress progress, boolean inAppBrowser,
                               String errorText, String browser, boolean allowIntent,
                               boolean forceOpenWebApp, boolean forceRequest) {
        if (context == null || uri == null) {
            return;
        }
        if (!forceNotInternalForApps && isInternalUri(uri, null)) {
            openUrl(context, uri, allowCustom, tryTelegraph, progress);
            return;
        }
        if (uri.getScheme() == null) {
            uri = Uri.parse("https://" + uri);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            FileLog.e(e);
            if (!TextUtils.isEmpty(errorText)) {
                android.widget.Toast.makeText(context, errorText, android.widget.Toast.LENGTH_SHORT).show();
            }
        }
    }
}
