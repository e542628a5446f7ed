/*
 * Captures link-handling state and, once a Long arrives, calls
 * LaunchActivity.onLinkRequestPeerIdResult with every captured field in declaration order,
 * followed by that Long as the final argument. The constructor only assigns parameters to final
 * fields, and accept is the single action. Because nothing changes afterwards, repeated accept
 * calls reuse the same captured values and differ only in the Long passed.
 */
package org.telegram.ui;

import com.google.android.exoplayer2.util.Consumer;

import java.util.HashMap;

import org.telegram.messenger.browser.Browser;
import org.telegram.tgnet.TLRPC;

// implements Consumer.accept(Object value) with value = Long
public final class LaunchLongConsumer implements Consumer {
    /**
     * Strong reference to the activity, kept alive for as long as this consumer is reachable.
     */
    public final LaunchActivity activity;
    public final Runnable onDone;
    public final boolean isSilent;
    public final int index;
    public final int count;
    public final String url;
    public final String startParam;
    public final boolean isOutgoing;
    public final String path;
    public final String title;
    public final int flags;
    public final String text;
    public final String username;
    public final String hash;
    public final String slug;
    public final String lang;
    public final String botName;
    public final String shortName;
    public final String description;
    public final String locale;
    public final String token;
    public final String payload;
    public final String prefix;
    public final boolean compact;
    /**
     * The boxed fields (size, timestamp, ownerId, width and limit) may hold null and pass it on as
     * is, whereas the int fields such as index, count, flags and offset always carry a number.
     */
    public final Integer size;
    public final Long timestamp;
    public final Long ownerId;
    public final Integer width;
    /**
     * Raw HashMap stored by reference, so changes made through another holder before accept are
     * visible to the handler.
     */
    public final HashMap params;
    public final String referrer;
    public final String color;
    public final String coverUrl;
    public final String localeName;
    public final TLRPC.TL_wallPaper wallPaper;
    public final String fileName;
    public final String sourceUrl;
    public final String chatName;
    public final int height;
    public final int duration;
    public final String format;
    public final String query;
    public final String category;
    public final Browser.Progress progress;
    public final boolean isAutoplay;
    public final int offset;
    public final String note;
    public final String caption;
    public final String extra;
    public final boolean isPremium;
    public final boolean isEnabled;
    public final boolean isReply;
    public final boolean isPinned;
    public final boolean isMuted;
    public final boolean isHidden;
    public final String alias;
    public final Integer limit;
    public final boolean isRetry;
    /**
     * blob and ids are arrays assigned without copying, so writing to them elsewhere before accept
     * runs changes what the handler gets.
     */
    public final byte[] blob;
    public final String tag;
    public final int[] ids;

    /**
     * This field order differs from the other consumer in this package; for example, onDone comes
     * second here. Reusing an argument list from one for the other would misplace values without a
     * compile error wherever the types line up.
     */
    public LaunchLongConsumer(LaunchActivity activity, Runnable onDone, boolean isSilent, int index, int count,
                              String url, String startParam, boolean isOutgoing, String path, String title, int flags,
                              String text, String username, String hash, String slug, String lang, String botName,
                              String shortName, String description, String locale, String token, String payload,
                              String prefix, boolean compact, Integer size, Long timestamp, Long ownerId, Integer width,
                              HashMap params, String referrer, String color, String coverUrl, String localeName,
                              TLRPC.TL_wallPaper wallPaper, String fileName, String sourceUrl, String chatName,
                              int height, int duration, String format, String query, String category,
                              Browser.Progress progress, boolean isAutoplay, int offset, String note, String caption,
                              boolean isPremium, String extra, boolean isEnabled, boolean isReply, boolean isPinned,
                              boolean isMuted, boolean isHidden, String alias, Integer limit, boolean isRetry,
                              byte[] blob, String tag, int[] ids) {
        this.activity = activity;
        this.onDone = onDone;
        this.isSilent = isSilent;
        this.index = index;
        this.count = count;
        this.url = url;
        this.startParam = startParam;
        this.isOutgoing = isOutgoing;
        this.path = path;
        this.title = title;
        this.flags = flags;
        this.text = text;
        this.username = username;
        this.hash = hash;
        this.slug = slug;
        this.lang = lang;
        this.botName = botName;
        this.shortName = shortName;
        this.description = description;
        this.locale = locale;
        this.token = token;
        this.payload = payload;
        this.prefix = prefix;
        this.compact = compact;
        this.size = size;
        this.timestamp = timestamp;
        this.ownerId = ownerId;
        this.width = width;
        this.params = params;
        this.referrer = referrer;
        this.color = color;
        this.coverUrl = coverUrl;
        this.localeName = localeName;
        this.wallPaper = wallPaper;
        this.fileName = fileName;
        this.sourceUrl = sourceUrl;
        this.chatName = chatName;
        this.height = height;
        this.duration = duration;
        this.format = format;
        this.query = query;
        this.category = category;
        this.progress = progress;
        this.isAutoplay = isAutoplay;
        this.offset = offset;
        this.note = note;
        this.caption = caption;
        this.extra = extra;
        this.isPremium = isPremium;
        this.isEnabled = isEnabled;
        this.isReply = isReply;
        this.isPinned = isPinned;
        this.isMuted = isMuted;
        this.isHidden = isHidden;
        this.alias = alias;
        this.limit = limit;
        this.isRetry = isRetry;
        this.blob = blob;
        this.tag = tag;
        this.ids = ids;
    }

    /**
     * The cast is to Long specifically, so a boxed Integer such as 5 throws ClassCastException
     * rather than widening, while null passes through as a null Long.
     */
    @Override
    public final void accept(Object value) {
        // Captured fields go in declaration order, and the received value is appended last; this
        // order must track the handler's parameter list exactly.
        LaunchActivity.onLinkRequestPeerIdResult(activity, onDone, isSilent, index, count, url, startParam, isOutgoing, path, title,
                flags, text, username, hash, slug, lang, botName, shortName, description, locale, token, payload,
                prefix, compact, size, timestamp, ownerId, width, params, referrer, color, coverUrl, localeName,
                wallPaper, fileName, sourceUrl, chatName, height, duration, format, query, category, progress,
                isAutoplay, offset, note, caption, isPremium, extra, isEnabled, isReply, isPinned, isMuted, isHidden,
                alias, limit, isRetry, blob, tag, ids, (Long) value);
    }
}
