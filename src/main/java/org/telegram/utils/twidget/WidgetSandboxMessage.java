/*
 * Manages the lifecycle of one sandboxed widget on top of WidgetSandboxSession: it keeps the
 * widget's settings (html, theme, locale, storage, data, context, safe area), creates a session on
 * activate, forwards input and setting changes to it, and relays the session's callbacks to an
 * Events sink and a bound WidgetSandboxPlayer. When a session is unloaded, its last frame is kept
 * as a snapshot so something can still be drawn, and a later session's frames replace it only once
 * that session reports loaded. The sessions counter numbers each created session so onLoadedFrame
 * fires at most once per session. Most methods copy session into a local before the null check so
 * the check and the call see the same object.
 */
package org.telegram.utils.twidget;

import android.content.Context;

import java.util.Locale;

import org.json.JSONObject;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.Components.WidgetSandboxPlayer;

public final class WidgetSandboxMessage implements WidgetSandboxSession.Listener {

    public static final int PLACEHOLDER_DP = 160;

    /**
     * Every callback receives this message first; with no sink set, requests and wallet calls are
     * answered with code 3 instead.
     */
    public interface Events {
        void onLoadedFrame(WidgetSandboxMessage message);
        void onResized(WidgetSandboxMessage message);
        void onWatchPublicData(WidgetSandboxMessage message);
        void onStorageCommit(WidgetSandboxMessage message, String file, JSONObject storage);
        void onAction(WidgetSandboxMessage message, JSONObject action);
        void onRequest(WidgetSandboxMessage message, long id, String payload, boolean restricted);
        void onWallet(WidgetSandboxMessage message, long id, JSONObject payload);
        void onCopyText(WidgetSandboxMessage message, String payload);
        void onFailure(WidgetSandboxMessage message, String reason);
        void onDiagnostics(WidgetSandboxMessage message, JSONObject diagnostics);
    }

    public final int index;
    public final String file;
    public final String title;
    private final Context context;
    private final String html;
    private final int cpuMultiplier;
    private boolean dark;
    private int widthPx;
    private boolean visible;
    private boolean paused;
    private boolean active;
    private int heightPx;
    private int frameWidthPx;
    private boolean anchorBottom;
    /**
     * Written inside the synchronized setSafeArea and read by the UI-thread runnable and by
     * newSession.
     */
    private volatile String safeArea;
    private boolean safeAreaExact;
    private boolean safeAreaOver;
    private Events events;
    private WidgetSandboxPlayer player;
    private WidgetSandboxSession session;
    /**
     * Last frame of a closed session, shown until a live session reports loaded.
     */
    private WidgetSandboxSession.Frame snapshot;
    /**
     * Counts sessions created by activate; loadedFrameSession holds the count at which
     * onLoadedFrame last fired.
     */
    private int sessions;
    private int loadedFrameSession;
    private boolean watchesPublicData;
    /**
     * Start as "{}" so the SDK JSON built in newSession is well formed before setData or
     * setContext is called.
     */
    private String data = "{}";
    private String contextJson = "{}";
    private String theme;
    private String locale;
    private String storage;

    public WidgetSandboxMessage(
            Context context,
            int index,
            String file,
            String title,
            String html,
            boolean dark,
            int cpuMultiplier) {
        // Keeps only the application context, so sessions created later never hold on to the
        // passed-in context.
        this.context = context.getApplicationContext();
        this.index = index;
        this.file = file;
        this.title = title;
        this.html = html;
        this.dark = dark;
        this.cpuMultiplier = cpuMultiplier;
    }

    /**
     * Fires onLoadedFrame only when the current session has a loaded frame and has not been
     * announced yet, and returns true in that case so callers can also notify the player.
     */
    private boolean loadedFrameNow() {
        if (loadedFrameSession != sessions &&
                session != null && session.hasLoadedFrame()) {
            loadedFrameSession = sessions;
            if (events != null)
                events.onLoadedFrame(this);
            return true;
        }
        return false;
    }

    /**
     * Uses the short constructor when no theme, locale or storage override was set; otherwise a
     * missing theme falls back to the scheme for the dark flag. Data and context are joined, e.g.
     * data {"a":1} gives {"data":{"a":1},"context":{}}.
     */
    private WidgetSandboxSession newSession() {
        WidgetSandboxSession widgetSession;
        if (theme == null && locale == null && storage == null)
            widgetSession = new WidgetSandboxSession(context, html, dark, cpuMultiplier);
        else
            widgetSession = new WidgetSandboxSession(
                    context,
                    html,
                    theme != null ? theme : WidgetSandboxTheme.scheme(dark),
                    cpuMultiplier,
                    locale,
                    storage);
        widgetSession.setSdk("{\"data\":" + data +
                ",\"context\":" + contextJson + "}");
        widgetSession.setSafeArea(safeArea);
        return widgetSession;
    }

    /**
     * Only bottom and cornerRight vary; Locale.US keeps a dot as the decimal mark, e.g. 12.5 and 8
     * give "bottom":12.50 and "cornerRight":8.00.
     */
    public static String safeAreaJson(float bottomDp, float rightDp) {
        return String.format(Locale.US,
                "{\"top\":0,\"right\":0,\"bottom\":%.2f,\"left\":0,\"cornerLeft\":0,\"cornerRight\":%.2f}",
                bottomDp, rightDp);
    }

    public void activate() {
        // Does nothing when already active or when sandboxing is disabled by configuration.
        if (active || WidgetSandboxSession.disabledByConfig()) return;
        active = true;
        // An existing session has its scripts released instead of being replaced.
        if (session != null) {
            session.releaseScripts();
            return;
        }
        // The listener and visibility are set before the session is published and started, so its
        // first callbacks reach this message.
        WidgetSandboxSession created = newSession();
        created.setListener(this);
        created.setVisible(visible && !paused);
        session = created;
        ++sessions;
        // The width is captured before the session is started on the IO executor; exceptions from
        // start are swallowed.
        int width = widthPx;
        WidgetSandboxResources.IO.execute(() -> {
            try {
                created.start(width, false);
            } catch (Exception ignored) {
            }
        });
    }

    public boolean anchorBottom() {
        return anchorBottom;
    }

    public void answerRequest(long id, int code, String result) {
        WidgetSandboxSession current = session;
        if (current != null)
            current.answerRequest(id, code, result);
    }

    public void bind(WidgetSandboxPlayer player) {
        this.player = player;
    }

    public boolean dark() {
        return dark;
    }

    /**
     * The snapshot is kept while a session exists, because frame() still needs it until that
     * session has loaded.
     */
    public void dropSnapshot() {
        if (session == null)
            snapshot = null;
    }

    public void ensureDisplayList() {
        WidgetSandboxSession current = session;
        if (current != null)
            current.ensureDisplayList();
    }

    public String failure() {
        return session == null ? null : session.failure();
    }

    /**
     * Clears the geometry as well, so the next frame always counts as a resize and an anchor
     * check.
     */
    public void forget() {
        reload();
        heightPx = 0;
        frameWidthPx = 0;
        anchorBottom = false;
    }

    /**
     * Prefers the live frame when there is no snapshot or the session has loaded; otherwise it
     * shows the snapshot if its width is within 1px of the current width, e.g. 1080 against 1081.
     * Failing both, it returns whichever frame exists.
     */
    public WidgetSandboxSession.Frame frame() {
        WidgetSandboxSession.Frame fresh =
                session == null ? null : session.frame();
        if (fresh != null && (snapshot == null || session.loaded()))
            return fresh;
        if (snapshot != null &&
                Math.abs(snapshot.width - widthPx) <= 1)
            return snapshot;
        return fresh != null ? fresh : snapshot;
    }

    public int frameWidthPx() {
        return frameWidthPx;
    }

    public boolean hasLoadedFrame() {
        return session != null && session.hasLoadedFrame();
    }

    public boolean hasSession() {
        return session != null;
    }

    public boolean hasSnapshot() {
        return snapshot != null;
    }

    public boolean hasTheme() {
        return theme != null;
    }

    public int heightPx() {
        return heightPx;
    }

    public void hover(int x, float y, float angle, int modifiers) {
        WidgetSandboxSession current = session;
        if (current != null)
            current.hover(x, y, angle, modifiers);
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public void onAction(JSONObject action) {
        if (events != null)
            events.onAction(this, action);
    }

    @Override
    public void onCopyText(String text) {
        if (events != null)
            events.onCopyText(this, text);
    }

    @Override
    public void onCursor(String cursor) {
        if (player != null)
            player.onCursor(cursor);
    }

    @Override
    public void onDiagnostics(JSONObject diagnostics) {
        if (events != null)
            events.onDiagnostics(this, diagnostics);
        // A loaded report while a snapshot is still shown routes through onFrame so the live frame
        // replaces the snapshot.
        if (diagnostics.optBoolean("loaded") && snapshot != null &&
                session != null) {
            onFrame(session);
            return;
        }
        if (loadedFrameNow() && player != null)
            player.onMessageFrame(true);
    }

    @Override
    public void onFailure(String reason) {
        if (events != null)
            events.onFailure(this, reason);
        if (player != null)
            player.onMessageFailure();
    }

    @Override
    public void onGesture(boolean disallowHorizontal, boolean disallowVertical, boolean passThrough) {
        if (player != null)
            player.onGesture(disallowHorizontal, disallowVertical, passThrough);
    }

    /**
     * Frames from a session that has since been replaced are ignored, and so are frames arriving
     * while the snapshot is shown and the session has not loaded.
     */
    @Override
    public void onFrame(WidgetSandboxSession updated) {
        if (updated == session) {
            WidgetSandboxSession.Frame fresh = updated.frame();
            if (fresh == null ||
                    (snapshot != null && !updated.loaded()))
                return;
            snapshot = null;
            frameWidthPx = fresh.width;
            boolean nextAnchor = fresh.anchorBottom;
            boolean anchorChanged = nextAnchor != anchorBottom;
            anchorBottom = nextAnchor;
            // Height is clamped to at least 1, so heightPx 0 (after forget) always differs and
            // counts as a resize; e.g. fresh height 0 becomes 1.
            int height = Math.max(1, fresh.height);
            boolean resized = height != heightPx;
            heightPx = height;
            if (player != null)
                player.onMessageFrame(resized);
            if (resized || anchorChanged) {
                if (events != null)
                    events.onResized(this);
            }
            // When the loaded event fires without a resize, the player is told again with true; if
            // there was a resize, the earlier call already passed true.
            if (loadedFrameNow() && !resized && player != null)
                player.onMessageFrame(true);
        }
    }

    @Override
    public void onRequest(long id, String payload, boolean restricted) {
        // Without a sink the request is declined with code 3 so the widget is not left waiting.
        if (events != null)
            events.onRequest(this, id, payload, restricted);
        else
            answerRequest(id, 3, null);
    }

    @Override
    public void onStorageCommit(String file, JSONObject storage) {
        if (events != null)
            events.onStorageCommit(this, file, storage);
    }

    @Override
    public void onWallet(long id, JSONObject payload) {
        if (events != null)
            events.onWallet(this, id, payload);
        else
            answerRequest(id, 3, null);
    }

    @Override
    public void onWatchPublicData(boolean watches) {
        // Duplicate reports are dropped, so the sink sees only changes.
        if (watchesPublicData == watches) return;
        watchesPublicData = watches;
        if (events != null)
            events.onWatchPublicData(this);
    }

    /**
     * Like reload, but also detaches the player and the event sink.
     */
    public void release() {
        unload();
        snapshot = null;
        player = null;
        events = null;
    }

    public void reload() {
        unload();
        snapshot = null;
    }

    public boolean scriptsRunning() {
        return session != null && session.scriptsReleased();
    }

    public WidgetSandboxSession session() {
        return session;
    }

    public int sessions() {
        return sessions;
    }

    /**
     * Only stored; it reaches the widget when the next session is created.
     */
    public void setContext(String json) {
        if (json == null) return;
        contextJson = json;
    }

    public void setDarkTheme(boolean dark) {
        this.dark = dark;
        WidgetSandboxSession current = session;
        if (current != null)
            current.setDarkTheme(dark);
    }

    public void setData(String json) {
        // Equal strings are skipped; the value is kept for future sessions and pushed to the
        // current one.
        if (json == null || json.equals(data)) return;
        data = json;
        WidgetSandboxSession current = session;
        if (current != null)
            current.setData(json);
    }

    public void setEvents(Events events) {
        this.events = events;
    }

    public void setPaused(boolean paused) {
        if (this.paused == paused) return;
        this.paused = paused;
        WidgetSandboxSession current = session;
        if (current != null)
            current.setVisible(visible && !paused);
    }

    /**
     * After an exact value is set, non-exact updates are ignored unless bottom switches between
     * zero and positive; e.g. after an exact 24, a non-exact 30 is dropped, but a non-exact 0 is
     * applied. Identical JSON is also skipped.
     */
    public synchronized void setSafeArea(
            float bottomDp,
            float rightDp,
            boolean exact) {
        boolean over = bottomDp > 0f;
        if (!exact && safeAreaExact && over == safeAreaOver)
            return;
        safeAreaExact = exact;
        safeAreaOver = over;
        String next = safeAreaJson(bottomDp, rightDp);
        if (next.equals(safeArea))
            return;
        safeArea = next;
        // The runnable reads safeArea when it runs, so the latest value wins if several updates
        // are queued.
        AndroidUtilities.runOnUIThread(() -> {
            WidgetSandboxSession current = session;
            if (current != null)
                current.setSafeArea(safeArea);
        });
    }

    /**
     * Only stored for newSession; the running session is unaffected.
     */
    public void setSdk(String locale, String storage) {
        this.locale = locale;
        this.storage = storage;
    }

    public void setTheme(String json) {
        if (json == null || json.equals(theme)) return;
        theme = json;
        // The theme counts as dark whenever the quoted word "dark" appears anywhere in the JSON.
        dark = json.contains("\"dark\"");
        WidgetSandboxSession current = session;
        if (current != null)
            current.setTheme(json);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        WidgetSandboxSession current = session;
        if (current != null)
            current.setVisible(visible && !paused);
    }

    public void setWidthPx(int width) {
        // Non-positive widths are ignored, so widthPx keeps the last valid width.
        if (width <= 0 || width == widthPx) return;
        widthPx = width;
        WidgetSandboxSession current = session;
        if (current != null)
            current.setWidthPx(width);
    }

    public void touch(
            int pointerId,
            float x,
            float y,
            int action,
            boolean activePointer,
            boolean pressed,
            int pointerCount,
            int modifiers) {
        WidgetSandboxSession current = session;
        if (current != null) {
            current.touch(pointerId, x, y, action, activePointer, pressed,
                    pointerCount, modifiers);
        }
    }

    public void unbind(WidgetSandboxPlayer player) {
        // Clears the player only if it is still this one, so a player already rebound elsewhere is
        // not dropped.
        if (this.player == player)
            this.player = null;
    }

    public void unload() {
        active = false;
        if (session != null) {
            // The current frame is captured before closing so it can still be drawn; because
            // frame() may return the old snapshot, an older snapshot can carry over.
            WidgetSandboxSession.Frame fresh = frame();
            if (fresh != null)
                snapshot = fresh;
            session.close();
            session = null;
            // A closed session cannot watch public data, so the flag is reset and the change is
            // reported.
            if (watchesPublicData) {
                watchesPublicData = false;
                if (events != null)
                    events.onWatchPublicData(this);
            }
        }
    }

    public boolean watchesPublicData() {
        return session != null && watchesPublicData;
    }
}
