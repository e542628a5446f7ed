package org.telegram.ui;

import android.net.Uri;

import org.telegram.messenger.browser.Browser;

/**
 * Opens a link from inside the app: a messenger link in the running LaunchActivity (the chat,
 * post or sticker set it names); any other web link, when openWebLinks, in the browser.
 */
public class LinkManager {

    private final LaunchActivity activity;
    private final int currentAccount;
    private final Browser.Progress progress;
    private final boolean openWebLinks;

    public LinkManager(LaunchActivity activity, int currentAccount, Browser.Progress progress, boolean openWebLinks) {
        this.activity = activity;
        this.currentAccount = currentAccount;
        this.progress = progress;
        this.openWebLinks = openWebLinks;
    }

    /** Whether the link was taken. */
    public boolean handle(Uri uri) {
        if (activity == null || uri == null) {
            return false;
        }
        if (activity.openLink(uri)) {
            return true;
        }
        if (openWebLinks && ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))) {
            Browser.openUrl(activity, uri, true, true, progress);
            return true;
        }
        return false;
    }
}
