/*
 * Hosts a sandboxed widget inside a rich message block and keeps the block's reported height in
 * step with the widget's content height. The constructor takes the cached message and height for
 * the url, asks for a measurement when there is none for this exact width, and registers the block
 * with WidgetMedia. Attaching to a window either runs the shared message in this block's player or
 * shows a preview of it; detaching stops and unbinds it. Resizes from the player go through
 * onWidgetResized(), which batches them shortly after start and then calls relayout() to adopt the
 * new height and update the cell. Off-screen blocks only adopt the height in onResizedAway() and
 * set a flag that run() acts on when the block is shown again.
 */
package org.telegram.ui.Components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.text.Layout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.atomic.AtomicInteger;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.BuildVars;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.RichMessageLayout;
import org.telegram.messenger.SharedConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_iv;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.ChatMessageCell;
import org.telegram.ui.Cells.ChatMessageTransitionParams;
import org.telegram.ui.Cells.TextSelectionHelper;
import org.telegram.utils.twidget.WidgetMedia;
import org.telegram.utils.twidget.WidgetSandboxMessage;
import org.telegram.utils.twidget.WidgetSandboxSession;
import org.telegram.utils.twidget.WidgetSandboxTheme;
import org.telegram.utils.twidget.WidgetText;

// An embedded widget inside a rich message, drawn and driven by a
// WidgetSandboxPlayer. Blocks for the same url share one WidgetSandboxMessage
// through WidgetMedia; only the block that WidgetMedia attaches runs it, the
// others show a preview frame.
public final class RichWidgetBlock extends RichMessageLayout.RichBlock implements WidgetSandboxPlayer.Host {

    /**
     * Settle window measured from runSince, during which resizes are batched; also the retry delay
     * while the message has no loaded frame.
     */
    private static final long SETTLE_MS = 1500; // after start
    /**
     * Every resize cancels and reposts settledResize, so a burst of resizes inside the settle
     * window ends in one relayout 200 ms after the last one.
     */
    private static final long SETTLE_DELAY_MS = 200;
    /**
     * If an animated relayout sees no background bounds animation within this time, onDraw() stops
     * waiting for one.
     */
    private static final long RESIZE_ANIMATION_WAIT_MS = 250;

    /**
     * Shared by all instances; incrementAndGet() is atomic, so every block gets a distinct serial,
     * starting at 1.
     */
    private static final AtomicInteger serials = new AtomicInteger();

    public final TL_iv.pageBlockEmbed embed;
    public final boolean first;

    public final int serial;

    private final Path clip = new Path();
    /**
     * Eight values, an x and y radius per corner, filled by cornerRadii() before each clip is
     * built.
     */
    private final float[] radii = new float[8];
    /**
     * One Runnable instance, so cancelRunOnUIThread() can remove a pending post; a new lambda per
     * post could never be cancelled.
     */
    private final Runnable settledResize;

    /**
     * Created in onAttachedToWindow() only once a message exists, and reused across attaches;
     * every entry point checks it for null.
     */
    private WidgetSandboxPlayer player;

    // null until WidgetMedia has a message for this url.
    public WidgetSandboxMessage message;

    // Signature of what the sandbox theme was built from; onDraw() checks it
    // every frame.
    private int themeSignature;
    /**
     * True from run() until stop(); it makes stop() idempotent and gates touch, hover, dragging
     * checks and the settled relayout.
     */
    private boolean running;
    /**
     * Whether the message had a loaded frame at run() or has had one since; until then
     * onWidgetResized() waits instead of relayouting.
     */
    private boolean loadedHeight;
    /**
     * Start of the settle window; set in run() and reset when the first loaded frame arrives.
     */
    private long runSince;
    /**
     * One ParagraphBlock per paragraph of selectable, or null when the current frame has no text.
     */
    private TextSelectionHelper.TextLayoutBlock[] texts;
    private WidgetText selectable;
    /**
     * Left shift chosen in onDraw() and used by text selection, touch, hover and drawnRight(); it
     * stays 0 until the first draw.
     */
    private int bleedLeft;
    private boolean timeOver;           // the footer sits on this widget
    /**
     * The height getHeight() reports; it can differ from contentHeight() until relayout() or
     * onResizedAway() adopts the new value.
     */
    private int laidOutHeight;
    private String heightSource;        // what laidOutHeight was measured from, for the log
    /**
     * Bottom of the clip in the last frame, including any resize animation delta.
     */
    private float drawnBottom;
    /**
     * Zero means onDraw() is not following a cell animation; relayout() sets it for animated
     * resizes.
     */
    private long resizeAnimationSince;
    /**
     * Becomes true once the cell's bounds animation has been seen, so its end is detected on the
     * next frame without waiting out the timeout.
     */
    private boolean resizeAnimating;
    /**
     * Set when the height changed while off screen; run() consumes it.
     */
    private boolean resizedAway;

    /**
     * Reads everything from WidgetMedia, so it works before any message exists for the url.
     */
    public RichWidgetBlock(RichMessageLayout rich, Rect padding, int width, TL_iv.pageBlockEmbed embed, boolean first) {
        super(rich, padding, width);
        this.serial = serials.incrementAndGet();
        // Built here because it captures this; cancelling and reposting always use this same
        // object.
        settledResize = () -> onSettled();

        this.embed = embed;
        this.first = first;
        // May be null; onAttachedToWindow() looks it up again.
        this.message = WidgetMedia.find(embed.url);
        laidOutHeight = contentHeight();
        heightSource = WidgetMedia.heightSource(embed.url, message, widthPx());
        // No real measurement for this width yet: ask for one.
        if (heightSource.equals("placeholder") || heightSource.startsWith("cache of width")) {
            // A placeholder, or a height cached at another width, is not a real measurement for
            // widthPx(), so one is requested for this width and bubble direction.
            WidgetMedia.measure(embed.url, widthPx(), rich.isOut());
        }
        // Log when this block takes over the url at a different height than the
        // block registered before it.
        RichWidgetBlock previous = WidgetMedia.registered(embed.url);
        // Only when another block was registered for the url and its height differs; logHeight()
        // logs that block's height as the old value and this block's height as the new one.
        if (previous != null && previous != this && previous.laidOutHeight != laidOutHeight) {
            logHeight("new layout, width " + css(previous.widthPx()) + " -> " + css(widthPx()), previous.laidOutHeight, previous.heightSource, false);
        }
        // Makes this block the one registered() returns; run() registers it again whenever it
        // starts.
        WidgetMedia.register(embed.url, this);
        // Returns at once when message is null.
        estimateSafeArea();
    }

    public static boolean supports(TL_iv.pageBlockEmbed embed) {
        // A null embed, a missing html body or a non-widget url all give false.
        return embed != null && embed.html != null && WidgetMedia.isWidgetUrl(embed.url);
    }

    // The width available to the content once the widget width and the bleed on
    // both sides are accounted for.
    public static int contentWidth(TL_iv.pageBlockEmbed embed, int width) {
        // Other urls use the full width unchanged.
        if (!WidgetMedia.isWidgetUrl(embed.url)) {
            return width;
        }
        // Bleed is added before asking WidgetMedia and removed after: with width 300 and bleed 18,
        // widgetWidthPx() gets 336 and a result of 336 gives back 300.
        return WidgetMedia.widgetWidthPx(embed.url, width + bleed() * 2) - bleed() * 2;
    }

    // The width this cell's player was laid out at, bleed included on both sides.
    public int widthPx() {
        // E.g. maxWidth 300 and bleed 18 gives 336.
        return maxWidth + bleed() * 2;
    }

    // How far the widget extends past the block's inner edge on each side; a
    // little more for larger bubble radii.
    public static int bleed() {
        // Extra bleed by bubble radius: a radius of 15 or more adds dp(2), 11 to 14 adds dp(1),
        // smaller adds nothing.
        int dp = 0;

        if (SharedConfig.bubbleRadius >= 15) {
            dp += AndroidUtilities.dp(2);
        } else if (SharedConfig.bubbleRadius >= 11) {
            dp += AndroidUtilities.dp(1);
        }

        // Each dp() is rounded on its own: radius 17 gives dp(9) + dp(2) - dp(2), radius 10 gives
        // dp(9) - dp(2).
        return AndroidUtilities.dp(9) + dp - AndroidUtilities.dp(2);
    }

    public static int timeBand() {
        // Height of the footer band kept clear at the bottom; setSafeArea() and estimateSafeArea()
        // turn it into CSS pixels.
        return AndroidUtilities.dp(23);
    }

    public static int timeCorner(int timeWidth, boolean out) {
        // At density 1 and a padding of 6, time width 100 gives 6 + 100 + 12 + 4 = 122 for
        // incoming messages and 142 for outgoing ones, which reserve an extra dp(20).
        return AndroidUtilities.dp(6) + timeWidth + timePadding() * 2 + (out ? AndroidUtilities.dp(20) : 0) + AndroidUtilities.dp(4);
    }

    public static int timePadding() {
        // Bubble radius 10 or more gives dp(6), smaller radii give dp(4).
        return AndroidUtilities.dp(SharedConfig.bubbleRadius >= 10 ? 6 : 4);
    }

    private int contentHeight() {
        // Not cached: each call asks WidgetMedia again, so it reflects the latest message height.
        return WidgetMedia.contentHeightPx(embed.url, message, widthPx());
    }

    /**
     * Adopts contentHeight() as laidOutHeight; it logs and repositions only when the height
     * changed, but it always flags the message object and asks the cell for an update.
     */
    private void relayout(boolean animated, String reason) {
        int heightBefore = contentHeight();
        int oldHeight = laidOutHeight;
        boolean resized = heightBefore != oldHeight;
        String oldSource = heightSource;

        // Source is updated with the height, so the next log shows where the new value came from.
        laidOutHeight = heightBefore;
        heightSource = WidgetMedia.heightSource(embed.url, message, widthPx());

        if (resized) {
            logHeight(reason, oldHeight, oldSource, animated);
        }

        if (resized) {
            // The rich layout must recompute block positions, because getHeight() now returns a
            // different value.
            root.reposition();
        }

        // Remember when an animated resize was requested, so onDraw() can follow
        // the cell's background bounds animation.
        if (resized && animated) {
            // onDraw() waits up to RESIZE_ANIMATION_WAIT_MS from here for the cell's background
            // bounds animation to begin.
            resizeAnimationSince = SystemClock.uptimeMillis();
            resizeAnimating = false;
        }

        if (root.messageObject != null) {
            // Set on every relayout, even without a height change; run() reads this flag together
            // with resizedAway.
            root.messageObject.forceUpdate = true;
        }

        ChatMessageCell cell = root.getCell();
        ChatMessageCell.ChatMessageCellDelegate delegate = root.getDelegate();

        // Mark the update as a transition only when the height changed and the
        // cell is visible in the list.
        if (view != null && cell != null && delegate != null) {
            // Bottom-anchored content and cells outside the list's visible area are updated
            // without a transition.
            boolean transition = resized && !anchorBottom() && shownInList(cell);

            if (animated) {
                delegate.forceUpdate(cell, transition, transition);
            } else {
                delegate.forceUpdateNoAnimation(cell, transition, transition);
            }
        } else if (view != null) {
            // Without a cell or delegate, the host view is simply asked to lay out again.
            view.requestLayout();
        }
    }

    private void stop() {
        if (!running) {
            return;
        }

        running = false;
        // Drops a pending settled relayout, so none fires after the widget stops.
        AndroidUtilities.cancelRunOnUIThread(settledResize);

        player.setVisible(false);
        player.unbind();

        if (message != null) {
            // Paired with onShown() in run(); skipped when there is no message.
            WidgetMedia.onHidden(message);
        }
    }

    private void run() {
        // Callers make sure message and player are non-null before calling.
        running = true;
        runSince = SystemClock.uptimeMillis();
        loadedHeight = message.hasLoadedFrame();

        // Width and theme are set before the message is bound to the player.
        message.setWidthPx(widthPx());

        updateTheme();
        player.bind(message);
        player.setVisible(true);

        // Registered again so this running block is the one WidgetMedia reports for the url.
        WidgetMedia.register(embed.url, this);
        WidgetMedia.onShown(message);

        // Relayout is needed if the height changed while off screen and the flag set then is still
        // set, or if the content height now differs.
        boolean changedAway = resizedAway && root.messageObject != null && root.messageObject.forceUpdate;

        // Cleared whatever happens, so one change away causes at most one relayout here.
        resizedAway = false;

        if (!changedAway && contentHeight() == laidOutHeight) {
            return;
        }

        // Posted rather than called, so the relayout runs after the attach or promote that
        // triggered it has returned.
        AndroidUtilities.runOnUIThread(() -> relayout(false, changedAway ? "shown after a change away" : "shown, height differs"));
    }

    // Delayed relayout once the widget has stopped resizing.
    private void onSettled() {
        // It may also be a retry while waiting for a loaded frame; it does nothing once stopped or
        // when the heights already match.
        if (!running || contentHeight() == laidOutHeight) {
            return;
        }

        relayout(true, "on screen, settled after start");
    }

    // Whether the view is a child of a list and lies within its visible area.
    private static boolean shownInList(View any) {
        // Only a direct RecyclerView parent counts; any other parent gives false.
        if (!(any.getParent() instanceof RecyclerView)) {
            return false;
        }

        View parent = (View) any.getParent();

        // Overlap with the padded area: with parent height 1000 and no padding, a child from 990
        // to 1100 counts as shown.
        return any.getBottom() > parent.getPaddingTop()
            && any.getTop() < parent.getHeight() - parent.getPaddingBottom();
    }

    // One log line per change of the laid out height.
    private void logHeight(String reason, int oldHeight, String oldSource, boolean animated) {
        // Nothing is built or written unless logging is enabled in the build.
        if (!BuildVars.LOGS_ENABLED) {
            return;
        }

        // -1 stands for not running; this local hides the field of the same name.
        long running = this.running ? SystemClock.uptimeMillis() - runSince : -1;
        long touched = player != null ? player.msSinceTouch() : -1;

        // Touch time is added only when it is under five seconds.
        FileLog.d("widget height " + embed.url.substring(10) + ": " + reason
            + ", " + css(oldHeight) + " (" + oldSource + ") -> " + css(laidOutHeight) + " (" + heightSource + ")"
            + ", width " + css(widthPx())
            + (animated ? ", animated" : "")
            + (view != null ? ", on screen" : ", off screen")
            + (running >= 0 ? ", running " + running + " ms" : ", not running")
            + (message != null
                ? ", session " + message.sessions() + (message.hasSnapshot() ? " (snapshot)" : "") + (message.scriptsRunning() ? "" : ", scripts held")
                : ", no widget yet")
            + (touched >= 0 && touched < 5000 ? ", touched " + touched + " ms ago" : ""));
    }

    // Estimates the area the time footer will cover, before the cell reports it.
    private void estimateSafeArea() {
        MessageObject owner = root.messageObject;

        // Needs both the shared message and the message object with its owner.
        if (message == null || owner == null || owner.messageOwner == null)
            return;

        // Compact incoming messages, and messages with text whose media is not inverted, get a
        // zero safe area; false marks these values as estimates, while setSafeArea() passes true.
        if (owner.isCompactMode() && !owner.isOutOwner() || !TextUtils.isEmpty(owner.messageOwner.message) && !owner.messageOwner.invert_media) {
            message.setSafeArea(0, 0, false);
            return;
        }

        // Same edited test the time string uses: not for scheduled messages or hidden edits; it
        // counts the edited flag or an edit in progress.
        boolean edited = !owner.scheduled && !owner.messageOwner.edit_hide && ((owner.messageOwner.flags & TLRPC.MESSAGE_FLAG_EDITED) != 0 || owner.isEditing());
        String time = ChatMessageCell.timeString(owner, owner, edited, owner.messageOwner.edit_date);
        // Before the theme paint exists, a fresh anti-aliased paint at 12dp measures the time.
        Paint paint = Theme.chat_timePaint != null ? Theme.chat_timePaint : new Paint(Paint.ANTI_ALIAS_FLAG);
        int timeWidth = 0;

        if (Theme.chat_timePaint == null) {
            paint.setTextSize(AndroidUtilities.dp(12));
        }

        timeWidth += (int)Math.ceil(paint.measureText(time));

        // Views counter, when the icon is available
        if ((owner.messageOwner.flags & TLRPC.MESSAGE_FLAG_HAS_VIEWS) != 0 && Theme.chat_msgInViewsDrawable != null) {
            // The count is shown as at least 1.
            String views = LocaleController.formatShortNumber(Math.max(1, owner.messageOwner.views), null);
            Drawable icon = Theme.chat_msgInViewsDrawable;

            timeWidth += (int)Math.ceil(paint.measureText(views));
            // The icon is scaled to the text size minus dp(2) while keeping its aspect ratio, plus
            // dp(10); e.g. a 24x16 icon at text size 24 adds 24 * 22 / 16 = 33 plus dp(10), and
            // the compound assignment truncates the sum to int.
            timeWidth += icon.getIntrinsicWidth() * (paint.getTextSize() - AndroidUtilities.dp(2)) / icon.getIntrinsicHeight() + AndroidUtilities.dp(10);
        }

        // Both lengths are converted to CSS pixels and rounded up.
        message.setSafeArea(cssCeil(timeBand()), cssCeil(timeCorner(timeWidth, owner.isOutOwner())), false);
    }

    private void syncText() {
        WidgetSandboxSession.Frame frame = message == null ? null : message.frame();
        WidgetText next = frame == null ? null : frame.text;

        // Compares identity: the same WidgetText object, or null in both cases, needs no rebuild.
        if (next == selectable) {
            return;
        }

        selectable = next;

        if (next != null) {
            texts = new TextSelectionHelper.TextLayoutBlock[next.paragraphs.size()];

            for (int i = 0; i < texts.length; ++i) {
                texts[i] = new ParagraphBlock(next.paragraphs.get(i));
            }
        } else {
            // Cleared: the text is not in this frame
            texts = null;
        }

        // Selectable text changed, so the rich layout repositions its blocks.
        root.reposition();
    }

    /**
     * Exposes one widget paragraph to TextSelectionHelper in the rich layout's coordinates.
     */
    public final class ParagraphBlock implements TextSelectionHelper.TextLayoutBlock {

        private final WidgetText.Paragraph paragraph;

        public ParagraphBlock(WidgetText.Paragraph paragraph) {
            this.paragraph = paragraph;
        }

        @Override
        public Layout getLayout() {
            return paragraph.layout();
        }

        @Override
        public int getX() {
            // The player is drawn shifted left by bleedLeft.
            return layoutX - bleedLeft + paragraph.left;
        }

        @Override
        public int getY() {
            // paragraph.top is relative to the block's top.
            return layoutY + paragraph.top;
        }

        @Override
        public int getRow() {
            return layoutRow;
        }
    }

    @Override
    public TextSelectionHelper.TextLayoutBlock[] getText() {
        // Null when the current frame has no text.
        return texts;
    }

    @Override
    public int getHeight() {
        // Uses the adopted height, not the live content height, so layout only changes through
        // relayout() or onResizedAway().
        return padding.top + laidOutHeight + padding.bottom;
    }

    @Override
    public boolean isHorizontallyDragging() {
        // A stopped or preview-only player never blocks the message menu.
        return player != null && running && player.blocksMessageMenu();
    }

    public boolean mayGiveSwipe() {
        return player != null && running && player.mayGiveSwipe();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing is drawn before the first attach with a message.
        if (player == null) return;

        // Rebuild the sandbox theme when the colors it was built from changed.
        if (themeSignature != WidgetSandboxTheme.signature(resourcesProvider(), root.isOut())) {
            updateTheme();
        }

        // No bleed inside quotes.
        int negW = isInQuote() ? 0 : Math.max(0, Math.min(bleed(), root.padLeft - AndroidUtilities.dp(2)));
        bleedLeft = negW;

        int drawWidth = widthPx();
        float topOffset = 0;
        float bottomOffset = 0;
        float bottom = laidOutHeight;
        // The cell's transition parameters are read only while an animated resize is being
        // followed.
        ChatMessageTransitionParams params = resizeAnimationSince != 0 && root.getCell() != null
            ? root.getCell().getTransitionParams() : null;

        if (params != null && params.animateBackgroundBoundsInner) {
            resizeAnimating = true;
            topOffset = params.deltaTop;
            bottom += params.deltaBottom;
            // Bottom-anchored content moves with the bottom edge and other content with the top
            // edge.
            bottomOffset = anchorBottom() ? params.deltaBottom : params.deltaTop;
        } else if (params != null && (resizeAnimating || SystemClock.uptimeMillis() - resizeAnimationSince > RESIZE_ANIMATION_WAIT_MS)) {

            // The animation is over, or never started: stop waiting for it.
            resizeAnimationSince = 0;
            resizeAnimating = false;
        }

        // Bottom-anchored content keeps its bottom edge in place while the laid
        // out height differs from the content height.
        float bottomMove = anchorBottom() ? laidOutHeight - contentHeight() : 0;

        bottomOffset += bottomMove;
        drawnBottom = bottom;

        canvas.save();
        canvas.translate(-negW, 0);

        clip.rewind();

        cornerRadii();
        // The clip spans the full width including bleed, from topOffset down to the animated
        // bottom.
        AndroidUtilities.rectTmp.set(0, topOffset, drawWidth, bottom);
        clip.addRoundRect(AndroidUtilities.rectTmp, radii, Path.Direction.CW);
        canvas.clipPath(clip);

        // Translating after clipping keeps the clip still while the content moves inside it.
        canvas.translate(0, bottomOffset);

        // A true result asks for another frame on the next animation tick.
        if (player.draw(canvas, drawWidth) && view != null) {
            view.postInvalidateOnAnimation();
        }

        canvas.restore();
    }

    // Corners get the bubble radius where they meet the bubble's own rounded
    // corners, and a small radius elsewhere.
    private void cornerRadii() {
        // The radius is reduced by 2 when above 2: bubble radius 17 gives dp(15), 2 gives dp(2).
        int radius = SharedConfig.bubbleRadius > 2 ? SharedConfig.bubbleRadius - 2 : SharedConfig.bubbleRadius;

        radius = AndroidUtilities.dp(radius);

        // Inner corners are at most dp(3) and never larger than the outer radius.
        int inner = Math.min(AndroidUtilities.dp(3), radius);

        // Top corners are rounded only on the first block, and only where the bubble's own corner
        // is rounded; bottom corners are rounded only when the time footer sits on this widget, on
        // the side set by the direction.
        float tlT = first && !root.hasNameOffset() && (root.isOut() || !root.isPinnedTop()) ? radius : inner;
        float trT = first && (!root.isOut() || !root.isPinnedTop()) ? radius : inner;
        float brT = timeOver && root.isOut() ? radius : inner;
        float blT = timeOver && !root.isOut() ? radius : inner;

        radii[0] = radii[1] = tlT;
        radii[2] = radii[3] = trT;
        radii[4] = radii[5] = blT;
        radii[6] = radii[7] = brT;
    }

    private Theme.ResourcesProvider resourcesProvider() {
        // Without a cell the provider is null.
        ChatMessageCell cell = root.getCell();
        return cell != null ? cell.getResourcesProvider() : null;
    }

    private void updateTheme() {
        Theme.ResourcesProvider provider = resourcesProvider();

        themeSignature = WidgetSandboxTheme.signature(provider, root.isOut());
        // Reached only with a message: onDraw() needs a player, and a player is only made once a
        // message exists.
        message.setTheme(WidgetSandboxTheme.build(provider, root.isOut()));
    }

    @Override
    public void onWidgetResized() {
        // Any pending settled relayout is replaced by what this resize decides.
        AndroidUtilities.cancelRunOnUIThread(settledResize);

        if (!loadedHeight) {
            if (!message.hasLoadedFrame()) {
                // No loaded frame yet: check again later.
                AndroidUtilities.runOnUIThread(settledResize, SETTLE_MS);
                return;
            }

            loadedHeight = true;
            // The settle window restarts from the first loaded frame.
            runSince = SystemClock.uptimeMillis();

            if (contentHeight() != laidOutHeight) {
                relayout(true, "on screen, loaded");
            }
            return;
        }

        // Shortly after start, batch resizes into one delayed relayout.
        if (SystemClock.uptimeMillis() - runSince < SETTLE_MS) {
            AndroidUtilities.runOnUIThread(settledResize, SETTLE_DELAY_MS);
            return;
        }

        if (contentHeight() != laidOutHeight) {
            relayout(true, "on screen");
        }
    }

    // The shared message was resized while another block was showing it.
    public void onResizedAway(String why) {
        // On screen this block relayouts only while the message has no height of its own and the
        // heights differ.
        if (view != null) {
            if ((message == null || message.heightPx() <= 0) && contentHeight() != laidOutHeight) {
                relayout(false, "on screen: " + why);
            }
            return;
        }

        // Off screen the height is adopted without updating the cell; resizedAway makes run()
        // relayout once it is shown.
        int h = contentHeight();

        if (h == laidOutHeight) {
            return;
        }

        int old = laidOutHeight;
        String oldSource = heightSource;

        laidOutHeight = h;
        heightSource = WidgetMedia.heightSource(embed.url, message, widthPx());
        logHeight("away: " + why, old, oldSource, false);
        root.reposition();

        if (root.messageObject != null) {
            root.messageObject.forceUpdate = true;
        }

        resizedAway = true;
    }

    public void demote() {
        // Only a running block with a player can be demoted.
        if (!running || player == null) {
            return;
        }

        stop();

        // After stopping, the player shows a preview frame of the shared message.
        player.preview(message);

        if (view != null) {
            view.invalidate();
        }
    }

    public void promote() {
        // Needs a host view, a player and a message, and the block must not be running.
        if (running || view == null || player == null || message == null) {
            return;
        }

        // Releases the preview binding before run() binds the message again.
        player.unbind();

        run();
        view.invalidate();
    }

    private boolean anchorBottom() {
        return WidgetMedia.anchorBottom(embed.url, message);
    }

    public float drawnRight() {
        // Right edge of the drawn widget in block coordinates, moved left by the bleed used in the
        // last frame.
        return padding.left - bleedLeft + widthPx();
    }

    public float drawnBottom() {
        return padding.top + drawnBottom;
    }

    public View hostView() {
        return view;
    }

    public long lastDownTime() {
        // 0 when no player exists.
        return player != null ? player.lastDownTime() : 0;
    }

    @Override
    public void disallowParentIntercept(boolean disallow) {
        requestDisallowParentIntercept(disallow);
    }

    @Override
    public void invalidateWidget() {
        // Text blocks are rebuilt first so selection matches the frame about to be drawn.
        syncText();

        if (view != null) {
            view.invalidate();
        }
    }

    @Override
    public void onBubbleHold() {
        ChatMessageCell cell = root.getCell();

        if (cell != null) {
            cell.onWidgetHold();
        }
    }

    @Override
    public void setCursor(String cursor) {
        // PointerIcon needs API 24; older versions ignore cursor changes.
        if (view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Cursors.set(view, cursor);
        }
    }

    public void setSafeArea(int timeBand, int timeCorner) {
        // Drives the bottom corner radii in cornerRadii().
        timeOver = timeBand > 0;

        if (message != null) {
            // Marked final with true, unlike the estimate from estimateSafeArea().
            message.setSafeArea(cssCeil(timeBand), cssCeil(timeCorner), true);
        }
    }

    // Pixels to CSS pixels, rounded.
    private static int css(int px) {
        // E.g. at density 2.75, 100 px gives 36.36, rounded to 36.
        return Math.round(px / AndroidUtilities.density);
    }

    // Pixels to CSS pixels, rounded up with a small tolerance.
    private static float cssCeil(int px) {
        // The 0.01 keeps float error from rounding an exact value up: at density 3, 69 px gives
        // 22.99, then 23, instead of 24.
        return (float)Math.ceil(px / AndroidUtilities.density - 0.01f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (player == null || !running) return false;

        // Preview urls never take touches.
        if (WidgetMedia.isPreview(embed.url)) {
            return false;
        }

        // The player is drawn at -bleedLeft
        e.offsetLocation(bleedLeft, 0);
        // The finally block restores the offset even if the player throws, so later handlers see
        // the original coordinates.
        try {
            return player.onTouchEvent(e);
        } finally {
            e.offsetLocation(-bleedLeft, 0);
        }
    }

    public void onHoverEvent(MotionEvent e) {
        if (player == null || !running) {
            return;
        }

        // Convert to widget coordinates, then restore the event as it arrived.
        e.offsetLocation(-padding.left + bleedLeft, -padding.top);
        try {
            // The hit test uses the full width including bleed and the adopted height.
            boolean inView = e.getX() >= 0 && e.getX() < widthPx()
                && e.getY() >= 0 && e.getY() < laidOutHeight;

            player.onHoverEvent(e, inView);
        } finally {
            e.offsetLocation(padding.left - bleedLeft, padding.top);
        }
    }

    @Override
    public void onAttachedToWindow() {
        // No message may have existed at construction; look it up again.
        if (message == null) {
            message = WidgetMedia.find(embed.url);
        }

        if (message == null) return;

        if (player == null) {
            player = new WidgetSandboxPlayer(this, AndroidUtilities.density);
        }

        // WidgetMedia decides which block runs the url; this local hides the field of the same
        // name.
        boolean running = WidgetMedia.attach(embed.url, this);

        if (running) {
            run();
        } else {
            // Another block runs this widget: show a preview frame.
            player.preview(message);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        if (player == null) return;

        // stop() unbinds only a running player; the second unbind also clears a preview binding
        // before detaching from WidgetMedia.
        stop();

        player.unbind();
        WidgetMedia.detach(embed.url, this);
    }

    // Maps CSS cursor names to system pointer icons.
    @RequiresApi(24)
    public static final class Cursors {

        private Cursors() {
        }

        public static void set(View view, String css) {
            // Values not listed fall to TYPE_NULL, the same as "none"; the check below tells them
            // apart.
            int cursorType = switch (css) {
                case "none" -> PointerIcon.TYPE_NULL;
                case "context-menu" -> PointerIcon.TYPE_CONTEXT_MENU;
                case "help" -> PointerIcon.TYPE_HELP;
                case "pointer" -> PointerIcon.TYPE_HAND;
                case "wait", "progress" -> PointerIcon.TYPE_WAIT;
                case "cell" -> PointerIcon.TYPE_CELL;
                case "crosshair" -> PointerIcon.TYPE_CROSSHAIR;
                case "text" -> PointerIcon.TYPE_TEXT;
                case "vertical-text" -> PointerIcon.TYPE_VERTICAL_TEXT;
                case "alias" -> PointerIcon.TYPE_ALIAS;
                case "copy" -> PointerIcon.TYPE_COPY;
                case "no-drop", "not-allowed" -> PointerIcon.TYPE_NO_DROP;
                case "all-scroll", "move" -> PointerIcon.TYPE_ALL_SCROLL;
                case "col-resize", "ew-resize", "e-resize", "w-resize" -> PointerIcon.TYPE_HORIZONTAL_DOUBLE_ARROW;
                case "row-resize", "ns-resize", "s-resize", "n-resize" -> PointerIcon.TYPE_VERTICAL_DOUBLE_ARROW;
                case "nesw-resize", "ne-resize", "sw-resize" -> PointerIcon.TYPE_TOP_RIGHT_DIAGONAL_DOUBLE_ARROW;
                case "nwse-resize", "se-resize", "nw-resize" -> PointerIcon.TYPE_TOP_LEFT_DIAGONAL_DOUBLE_ARROW;
                case "grab" -> PointerIcon.TYPE_GRAB;
                case "grabbing" -> PointerIcon.TYPE_GRABBING;
                case "zoom-in" -> PointerIcon.TYPE_ZOOM_IN;
                case "zoom-out" -> PointerIcon.TYPE_ZOOM_OUT;
                default -> PointerIcon.TYPE_NULL;
            };

            // Only "none" hides the pointer; any unknown name resets to the view's default icon.
            if (cursorType == PointerIcon.TYPE_NULL && !"none".equals(css)) {
                // Unknown cursor: reset to the view's default.
                view.setPointerIcon(null);

                return;
            }

            view.setPointerIcon(PointerIcon.getSystemIcon(view.getContext(), cursorType));
        }
    }
}
