package com.lanmerex.TmExtApp.network.UrlUtils;

import okhttp3.HttpUrl;

/**
 * URL checks for the network engine.
 */
public final class UrlUtils {

    private UrlUtils() {
    }

    /** True for an absolute http or https URL, which a service may name as its own host. */
    public static boolean isUrl(String url) {
        return url != null && HttpUrl.parse(url.trim()) != null;
    }
}
