/*
 * Holds every argument of a link-opening request and, when the network reply arrives, passes them
 * together with that reply to the static LaunchActivity.handleLinkRequestResponse. It implements
 * RequestDelegate, so the connection layer calls run with either a response object or a TL error.
 * Each field is final and public, set once by the constructor and only read by run, so the
 * delegate keeps no changing state of its own. The handler receives the fields in the same order
 * as the constructor parameters, with response and error added at the end.
 */
package org.telegram.ui;

import java.util.HashMap;

import org.telegram.messenger.browser.Browser;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

public final class BrowserRequestDelegate implements RequestDelegate {
    /**
     * The handler is static, so the activity it must act on is carried here and passed as its
     * first argument.
     */
    public final LaunchActivity launchActivity;
    public final Browser.Progress progress;
    /**
     * Taken from the constructor parameter i and forwarded unchanged; this class gives it no
     * meaning of its own.
     */
    public final int index;
    public final String botUsername;
    public final String startParam;
    public final String shortName;
    public final String title;
    public final String description;
    public final String imageUrl;
    public final String thumbUrl;
    public final String hash;
    public final String slug;
    public final String theme;
    public final String referrer;
    public final String extraParam;
    public final boolean openInBrowser;
    /**
     * This field and the chatId, userId and messageId fields below are boxed types, so unlike the
     * int and boolean fields they can hold null, which reaches the handler as is.
     */
    public final Integer maxCount;
    public final Long chatId;
    public final Long userId;
    public final Integer messageId;
    public final String payload;
    /**
     * A raw HashMap whose reference is stored rather than copied, so changes the caller makes to
     * the map after construction are what the handler later sees.
     */
    public final HashMap params;
    public final String locale;
    public final String token;
    public final String source;
    public final String callbackUrl;
    /**
     * Held as the TL wallpaper object itself, not as an identifier, and forwarded without being
     * read here.
     */
    public final TLRPC.TL_wallPaper wallPaper;
    public final String fileName;
    public final String mimeType;
    public final String caption;
    public final String folder;
    public final boolean autoPlay;
    public final String query;
    public final int offset;
    public final int limit;
    public final String cursor;
    public final String nextCursor;
    public final String prevCursor;
    public final boolean isSilent;
    public final int priority;
    public final boolean isCache;
    public final int retries;
    public final int timeout;
    public final boolean isRetry;
    public final String errorText;
    public final boolean isDone;
    public final boolean isLoading;
    public final boolean isEnabled;
    public final boolean isPinned;
    public final boolean isOwner;
    public final String sessionId;
    public final boolean isPrivate;
    /**
     * Only stored and forwarded; this class never calls it, so whether and when it runs depends on
     * the handler.
     */
    public final Runnable onFinish;
    public final TLRPC.User user;
    public final String userName;
    public final boolean isFirstRun;
    public final boolean isTablet;

    /**
     * Every value is positional and many neighbours share a type, such as title and description,
     * both String, or offset and limit, both int. Swapping two of them at a call site still
     * compiles, but the handler would then get the values in the wrong slots.
     */
    public BrowserRequestDelegate(LaunchActivity activity, Browser.Progress progress, int i, String botUsername, String startParam, String shortName, String title, String description, String imageUrl, String thumbUrl, String hash, String slug, String theme, String referrer, String extraParam, boolean openInBrowser, Integer maxCount, Long chatId, Long userId, Integer messageId, String payload, HashMap params, String locale, String token, String source, String callbackUrl, TLRPC.TL_wallPaper wallPaper, String fileName, String mimeType, String caption, String folder, boolean autoPlay, String query, int offset, int limit, String cursor, String nextCursor,
                                  String prevCursor, boolean isSilent, int priority, boolean isCache, int retries, int timeout, boolean isRetry, String errorText, boolean isDone, boolean isLoading, boolean isEnabled, boolean isPinned, boolean isOwner, String sessionId, boolean isPrivate, Runnable onFinish, TLRPC.User user, String userName, boolean isFirstRun, boolean isTablet) {
        this.launchActivity = activity;
        this.progress = progress;
        this.index = i;
        this.botUsername = botUsername;
        this.startParam = startParam;
        this.shortName = shortName;
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.thumbUrl = thumbUrl;
        this.hash = hash;
        this.slug = slug;
        this.theme = theme;
        this.referrer = referrer;
        this.extraParam = extraParam;
        this.openInBrowser = openInBrowser;
        this.maxCount = maxCount;
        this.chatId = chatId;
        this.userId = userId;
        this.messageId = messageId;
        this.payload = payload;
        this.params = params;
        this.locale = locale;
        this.token = token;
        this.source = source;
        this.callbackUrl = callbackUrl;
        this.wallPaper = wallPaper;
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.caption = caption;
        this.folder = folder;
        this.autoPlay = autoPlay;
        this.query = query;
        this.offset = offset;
        this.limit = limit;
        this.cursor = cursor;
        this.nextCursor = nextCursor;
        this.prevCursor = prevCursor;
        this.isSilent = isSilent;
        this.priority = priority;
        this.isCache = isCache;
        this.retries = retries;
        this.timeout = timeout;
        this.isRetry = isRetry;
        this.errorText = errorText;
        this.isDone = isDone;
        this.isLoading = isLoading;
        this.isEnabled = isEnabled;
        this.isPinned = isPinned;
        this.isOwner = isOwner;
        this.sessionId = sessionId;
        this.isPrivate = isPrivate;
        this.onFinish = onFinish;
        this.user = user;
        this.userName = userName;
        this.isFirstRun = isFirstRun;
        this.isTablet = isTablet;
    }

    /**
     * Does no checks of its own: a null response or null error is forwarded untouched, and the
     * handler decides which case it is. Because the call is synchronous, the handler runs on
     * whatever thread the connection layer uses to invoke this delegate.
     */
    @Override
    public final void run(TLObject response, TLRPC.TL_error error) {

        LaunchActivity.handleLinkRequestResponse(
                this.launchActivity,
                this.progress,
                this.index,
                this.botUsername,
                this.startParam,
                this.shortName,
                this.title,
                this.description,
                this.imageUrl,
                this.thumbUrl,
                this.hash,
                this.slug,
                this.theme,
                this.referrer,
                this.extraParam,
                this.openInBrowser,
                this.maxCount,
                this.chatId,
                this.userId,
                this.messageId,
                this.payload,
                this.params,
                this.locale,
                this.token,
                this.source,
                this.callbackUrl,
                this.wallPaper,
                this.fileName,
                this.mimeType,
                this.caption,
                this.folder,
                this.autoPlay,
                this.query,
                this.offset,
                this.limit,
                this.cursor,
                this.nextCursor,
                this.prevCursor,
                this.isSilent,
                this.priority,
                this.isCache,
                this.retries,
                this.timeout,
                this.isRetry,
                this.errorText,
                this.isDone,
                this.isLoading,
                this.isEnabled,
                this.isPinned,
                this.isOwner,
                this.sessionId,
                this.isPrivate,
                this.onFinish,
                this.user,
                this.userName,
                this.isFirstRun,
                this.isTablet,
                response,
                error);

    }
}
