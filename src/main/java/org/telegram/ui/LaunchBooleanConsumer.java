/*
 * Holds a fixed snapshot of link-handling state and, when handed a Boolean, calls
 * LaunchActivity.onLinkRequestBooleanResult with all of that state followed by the Boolean. The
 * constructor copies each argument into a final field one to one. accept is the only behaviour: it
 * forwards every field in declaration order and appends the received value as the last argument.
 * Nothing changes after construction, so one instance can be accepted more than once, and each
 * call sees the same captured values and differs only in the Boolean passed.
 */
package org.telegram.ui;

import com.google.android.exoplayer2.util.Consumer;

import java.util.HashMap;

import org.telegram.messenger.browser.Browser;
import org.telegram.tgnet.TLRPC;

// implements Consumer.accept(Object value) with value = Boolean
public final class LaunchBooleanConsumer implements Consumer {
    /**
     * Strong reference to the activity, so for as long as this consumer is held somewhere, the
     * activity stays reachable too.
     */
    public final LaunchActivity activity;
    public final TLRPC.TL_attachMenuBot attachMenuBot;
    public final int index;
    /**
     * This is a boxed Long, unlike the primitive fields, so null can be stored here and reaches
     * the handler unchanged; the same holds for size, timestamp, ownerId and width.
     */
    public final Long peerId;
    public final String url;
    public final String startParam;
    public final String path;
    public final String title;
    public final String text;
    public final String username;
    public final String hash;
    public final String slug;
    public final String lang;
    public final String botName;
    public final String shortName;
    public final String description;
    /**
     * compact is a primitive boolean, so it always carries true or false and cannot express "not
     * given" the way the boxed fields can with null.
     */
    public final boolean compact;
    public final Integer size;
    public final Long timestamp;
    public final Long ownerId;
    public final Integer width;
    public final String mimeType;
    /**
     * Raw HashMap assigned without copying, so entries changed through another reference before
     * accept runs are what the handler receives.
     */
    public final HashMap params;
    public final String token;
    public final String payload;
    public final String prefix;
    public final String referrer;
    public final TLRPC.TL_wallPaper wallPaper;
    public final String fileName;
    public final String color;
    public final String coverUrl;
    public final String locale;
    public final boolean isPremium;
    public final String sourceUrl;
    public final int height;
    public final int duration;
    public final String chatName;
    public final String format;
    public final String query;
    public final String category;
    public final String note;
    public final Browser.Progress progress;
    public final boolean isAutoplay;
    public final int offset;
    public final int limit;
    public final int position;
    public final boolean isEnabled;
    public final String caption;
    public final TLRPC.User sender;
    /**
     * Forwarded untouched; this class never runs it itself, so whether and when it fires is
     * decided by onLinkRequestBooleanResult.
     */
    public final Runnable onDone;
    public final boolean isSilent;
    public final boolean isOutgoing;
    public final boolean isReply;
    public final boolean isPinned;
    public final boolean isMuted;
    public final boolean isHidden;
    public final String extra;
    public final boolean isRetry;

    /**
     * Parameters arrive in the same order the fields are declared and the handler expects. Many
     * adjacent ones are Strings, so swapping two of them still compiles and would silently route,
     * for example, a title into the text slot.
     */
    public LaunchBooleanConsumer(LaunchActivity activity, TLRPC.TL_attachMenuBot attachMenuBot, int index, Long peerId,
                                 String url, String startParam, String path, String title, String text, String username,
                                 String hash, String slug, String lang, String botName, String shortName, String description,
                                 boolean compact, Integer size, Long timestamp, Long ownerId, Integer width, String mimeType,
                                 HashMap params, String token, String payload, String prefix, String referrer,
                                 TLRPC.TL_wallPaper wallPaper, String fileName, String color, String coverUrl, String locale,
                                 boolean isPremium, String sourceUrl, int height, int duration, String chatName, String format,
                                 String query, String category, String note, Browser.Progress progress, boolean isAutoplay,
                                 int offset, int limit, int position, boolean isEnabled, String caption, TLRPC.User sender,
                                 Runnable onDone, boolean isSilent, boolean isOutgoing, boolean isReply, boolean isPinned,
                                 boolean isMuted, boolean isHidden, String extra, boolean isRetry) {
        this.activity = activity;
        this.attachMenuBot = attachMenuBot;
        this.index = index;
        this.peerId = peerId;
        this.url = url;
        this.startParam = startParam;
        this.path = path;
        this.title = title;
        this.text = text;
        this.username = username;
        this.hash = hash;
        this.slug = slug;
        this.lang = lang;
        this.botName = botName;
        this.shortName = shortName;
        this.description = description;
        this.compact = compact;
        this.size = size;
        this.timestamp = timestamp;
        this.ownerId = ownerId;
        this.width = width;
        this.mimeType = mimeType;
        this.params = params;
        this.token = token;
        this.payload = payload;
        this.prefix = prefix;
        this.referrer = referrer;
        this.wallPaper = wallPaper;
        this.fileName = fileName;
        this.color = color;
        this.coverUrl = coverUrl;
        this.locale = locale;
        this.isPremium = isPremium;
        this.sourceUrl = sourceUrl;
        this.height = height;
        this.duration = duration;
        this.chatName = chatName;
        this.format = format;
        this.query = query;
        this.category = category;
        this.note = note;
        this.progress = progress;
        this.isAutoplay = isAutoplay;
        this.offset = offset;
        this.limit = limit;
        this.position = position;
        this.isEnabled = isEnabled;
        this.caption = caption;
        this.sender = sender;
        this.onDone = onDone;
        this.isSilent = isSilent;
        this.isOutgoing = isOutgoing;
        this.isReply = isReply;
        this.isPinned = isPinned;
        this.isMuted = isMuted;
        this.isHidden = isHidden;
        this.extra = extra;
        this.isRetry = isRetry;
    }

    /**
     * The argument is cast to Boolean, so any other type throws ClassCastException before the
     * handler is reached, while null passes the cast and arrives as a null Boolean.
     */
    @Override
    public final void accept(Object value) {
        // Argument order here must match the handler's parameter list exactly, with the received
        // value always last; same-typed neighbours give no compile error if misordered.
        LaunchActivity.onLinkRequestBooleanResult(activity, attachMenuBot, index, peerId, url, startParam, path, title, text, username,
                hash, slug, lang, botName, shortName, description, compact, size, timestamp, ownerId, width, mimeType,
                params, token, payload, prefix, referrer, wallPaper, fileName, color, coverUrl, locale, isPremium,
                sourceUrl, height, duration, chatName, format, query, category, note, progress, isAutoplay, offset,
                limit, position, isEnabled, caption, sender, onDone, isSilent, isOutgoing, isReply, isPinned, isMuted,
                isHidden, extra, isRetry, (Boolean) value);
    }
}
