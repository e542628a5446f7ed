/*
 * The widgets of rich messages, by url (twidget://NAME): one WidgetSandboxMessage per url, shared by
 * every block that shows it and made from the first registered block's html; the blocks of each
 * url, of which the first attached runs the widget and the others show a preview of it; and the
 * last height the widget drew at a width, so a block is laid out at it before the widget draws
 * again (a placeholder height before it ever drew). A widget is started when a block shows it and
 * unloaded, keeping its last frame, when no block shows it any more.
 */
package org.telegram.utils.twidget;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.RichWidgetBlock;

public final class WidgetMedia {

    public static final String URL_PREFIX = "twidget://";

    private static final class Entry implements WidgetSandboxMessage.Events {
        WidgetSandboxMessage message;
        RichWidgetBlock registered;
        RichWidgetBlock running;
        final ArrayList<RichWidgetBlock> attached = new ArrayList<>();
        int shown;
        int measuredWidthPx;
        int measuredHeightPx;
        int wantedWidthPx;
        boolean wantedOut;

        @Override
        public void onResized(WidgetSandboxMessage message) {
            measuredWidthPx = message.frameWidthPx();
            measuredHeightPx = message.heightPx();
            ArrayList<RichWidgetBlock> others = new ArrayList<>(attached);
            if (registered != null && !others.contains(registered)) others.add(registered);
            for (RichWidgetBlock block : others) {
                if (block != running) block.onResizedAway("resized in another block");
            }
        }

        @Override
        public void onRequest(WidgetSandboxMessage message, long id, String payload, boolean restricted) {
            message.answerRequest(id, WidgetSandboxSession.REQUEST_FAILED, null);
        }

        @Override
        public void onWallet(WidgetSandboxMessage message, long id, JSONObject payload) {
            message.answerRequest(id, WidgetSandboxSession.REQUEST_FAILED, null);
        }

        @Override
        public void onCopyText(WidgetSandboxMessage message, String payload) {
            AndroidUtilities.addToClipboard(payload);
        }

        @Override
        public void onFailure(WidgetSandboxMessage message, String reason) {
            FileLog.e("widget " + message.file + " failed: " + reason);
        }

        @Override
        public void onLoadedFrame(WidgetSandboxMessage message) {}

        @Override
        public void onWatchPublicData(WidgetSandboxMessage message) {}

        @Override
        public void onStorageCommit(WidgetSandboxMessage message, String file, JSONObject storage) {}

        @Override
        public void onAction(WidgetSandboxMessage message, JSONObject action) {}

        @Override
        public void onDiagnostics(WidgetSandboxMessage message, JSONObject diagnostics) {}
    }

    private static final HashMap<String, Entry> entries = new HashMap<>();

    private WidgetMedia() {}

    private static Entry entry(String url) {
        Entry entry = entries.get(url);
        if (entry == null) entries.put(url, entry = new Entry());
        return entry;
    }

    public static boolean isWidgetUrl(String url) {
        return url != null && url.startsWith(URL_PREFIX) && url.length() > URL_PREFIX.length();
    }

    /** A preview link (?preview=1) shows the widget without taking touches. */
    public static boolean isPreview(String url) {
        return Uri.parse(url).getBooleanQueryParameter("preview", false);
    }

    public static int widgetWidthPx(String url, int widthPx) {
        return widthPx;
    }

    public static WidgetSandboxMessage find(String url) {
        Entry entry = entries.get(url);
        return entry == null ? null : entry.message;
    }

    public static RichWidgetBlock registered(String url) {
        Entry entry = entries.get(url);
        return entry == null ? null : entry.registered;
    }

    public static void register(String url, RichWidgetBlock block) {
        Entry entry = entry(url);
        entry.registered = block;
        if (entry.message == null) {
            entry.message = new WidgetSandboxMessage(ApplicationLoader.applicationContext, entries.size() - 1, url,
                    url.substring(URL_PREFIX.length()), block.embed.html, Theme.isCurrentThemeDark(), 1);
            entry.message.setEvents(entry);
            if (entry.wantedWidthPx > 0) measure(url, entry.wantedWidthPx, entry.wantedOut);
        }
    }

    /** Where contentHeightPx takes its height from: the widget's frame, a cached height or the placeholder. */
    public static String heightSource(String url, WidgetSandboxMessage message, int widthPx) {
        if (message != null && message.heightPx() > 0 && Math.abs(message.frameWidthPx() - widthPx) <= 1) return "frame";
        Entry entry = entries.get(url);
        if (entry == null || entry.measuredHeightPx <= 0) return "placeholder";
        return Math.abs(entry.measuredWidthPx - widthPx) <= 1 ? "cache" : "cache of width " + entry.measuredWidthPx;
    }

    public static int contentHeightPx(String url, WidgetSandboxMessage message, int widthPx) {
        String source = heightSource(url, message, widthPx);
        if (source.equals("frame")) return message.heightPx();
        if (source.equals("placeholder")) return AndroidUtilities.dp(WidgetSandboxMessage.PLACEHOLDER_DP);
        return entries.get(url).measuredHeightPx;
    }

    public static boolean anchorBottom(String url, WidgetSandboxMessage message) {
        return message != null && message.anchorBottom();
    }

    /** Runs the widget, unseen, at this width so its height there becomes known. */
    public static void measure(String url, int widthPx, boolean out) {
        Entry entry = entry(url);
        entry.wantedWidthPx = widthPx;
        entry.wantedOut = out;
        WidgetSandboxMessage message = entry.message;
        if (message == null || entry.running != null) return;
        message.setWidthPx(widthPx);
        message.setTheme(WidgetSandboxTheme.build(null, out));
        message.activate();
    }

    /** Returns whether this block runs the url's widget (the first attached one does). */
    public static boolean attach(String url, RichWidgetBlock block) {
        Entry entry = entry(url);
        if (!entry.attached.contains(block)) entry.attached.add(block);
        if (entry.running == null || entry.running == block) {
            entry.running = block;
            return true;
        }
        return false;
    }

    /** The block leaves; if it ran the widget, the next attached block runs it. */
    public static void detach(String url, RichWidgetBlock block) {
        Entry entry = entries.get(url);
        if (entry == null) return;
        entry.attached.remove(block);
        if (entry.running != block) return;
        entry.running = entry.attached.isEmpty() ? null : entry.attached.get(0);
        if (entry.running != null) entry.running.promote();
    }

    public static void onShown(WidgetSandboxMessage message) {
        Entry entry = entries.get(message.file);
        if (entry != null) entry.shown++;
        message.activate();
    }

    public static void onHidden(WidgetSandboxMessage message) {
        Entry entry = entries.get(message.file);
        if (entry != null && entry.shown > 0 && --entry.shown == 0) message.unload();
    }
}
