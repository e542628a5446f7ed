/*
 * Lets the owner stick collectible gifts onto a wallet card face and arrange them there. A grid
 * tile can be dragged, flicked or tossed onto the card. On the card a sticker can be moved,
 * rotated and scaled, dragged to a bin, or sent back to its tile, and one sticker may also tint
 * the card's backdrop and pattern. Each Sticker, keyed by its gift address, has a state and a set
 * of Springs. One tick Runnable steps all of them each frame and reposts itself only while
 * something still moves. This overlay draws stickers that are off the card in root coordinates,
 * cardLayer draws landed stickers in face coordinates, and patternLayer draws the backdrop
 * pattern; geometry() must succeed before any of them map between the two spaces. Placements are
 * stored as face-relative JSON in SharedPreferences and, after a debounce, sent with
 * setCardStickers; the server card is reapplied whenever no local edit is pending.
 */
package org.telegram.ui.Wallet;

import static org.telegram.messenger.AndroidUtilities.dp;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.os.SystemClock;
import android.text.Layout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;

import androidx.core.graphics.ColorUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import org.json.JSONObject;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.AppGlobalConfig;
import org.telegram.messenger.ImageLocation;
import org.telegram.messenger.ImageReceiver;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.Utilities;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_stars;
import org.telegram.tgnet.tl.TL_stories;
import org.telegram.tgnet.tl.TL_wallet;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.BulletinFactory;
import org.telegram.ui.Components.ItemOptions;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RLottieDrawable;
import org.telegram.ui.Stories.recorder.HintView2;

/**
 * Draws at a raised translationZ. It also owns the two child views it inserts into the card's
 * front face, so stickers can be drawn both over the whole screen and inside the tilted card.
 */
final class WalletGiftStickers extends View {

    // Sticker states
    private static final int GRID = 0;
    /**
     * FLIGHT holds face coordinates while a sticker travels to its spot. CARD is the resting
     * state. DRAG, HOME and TRASH hold root coordinates of this view. The code compares states by
     * these literal numbers.
     */
    private static final int FLIGHT = 1;
    private static final int CARD = 2;
    private static final int DRAG = 3;
    private static final int HOME = 4;
    private static final int TRASH = 5;

    /**
     * Length in seconds of one hint demo cycle; hintClock is taken modulo this value before
     * hintPose reads it.
     */
    private static final float HINT_LOOP = 2.0f;
    /**
     * Fraction a held sticker grows by. Once realSize reaches 1 the growth is cut to a tenth, so
     * 0.04 becomes 0.004 while the finger rotates or scales.
     */
    private static final float HOLD_GROW = 0.04f;
    /**
     * evictOverLimit sends the oldest stickers home so the card keeps at most this many: with 10
     * already on the card, adding an eleventh evicts exactly one.
     */
    private static final int MAX_CARD_STICKERS = 10;
    /**
     * Upper clamp on a sticker's user scale in rotate(); the lower clamp is the scale that makes
     * the sticker dp(32) wide.
     */
    private static final float MAX_SCALE = 1.21f;
    /**
     * drawCurl splits the bitmap into MESH by MESH cells, so mesh and meshColors hold (MESH + 1)
     * squared vertices.
     */
    private static final int MESH = 14;
    /**
     * Delay after touching a grid tile before pickUp claims the gesture, if it has not become a
     * drag or been abandoned by then.
     */
    private static final long PICKUP_MS = 170L;
    /**
     * Base sticker width as a share of the card face width, used by size(): a face 336 px wide
     * gives stickers about 77.6 px wide at user scale 1.
     */
    private static final float SHARE = 0.231f;

    /**
     * Callbacks into the owning screen. Only the interactive constructor supplies one; touch()
     * returns before any use when readOnly, and updateHintBubbles checks it for null.
     */
    public interface Host {
        /**
         * Called when a drag starts from a grid tile, so the card can be brought into view.
         */
        void bringCard();

        /**
         * Called from claim() once this view takes over a gesture that began on a grid cell.
         */
        void cancelChildTouches();

        boolean isCardShown();

        void onDragFinished();

        /**
         * toss() passes 2600 ms here so the card stays visible while the sticker flies and lands.
         */
        void showCardFor(long duration);
    }

    /**
     * Increments each time a sticker first lands and is stored in Sticker.added, giving the age
     * order that evictOverLimit sorts by.
     */
    private long addedCounter;
    /**
     * True while applyCard reconciles with the server; changed() does nothing while it is set, so
     * the reconciled moves are not queued to be sent back.
     */
    private boolean applying;
    /**
     * The cell currently in hint-demo mode; drawHintDemo draws only when called with this exact
     * cell.
     */
    private WalletGiftCell demoCell;
    /**
     * Local placements may differ from what was last sent. Cleared when sendCard starts a request,
     * finds nothing new, or fails.
     */
    private boolean dirty;
    private boolean disposed;
    private long downTime;
    /**
     * Finger position at ACTION_DOWN in this view's coordinates; moves farther than the touch slop
     * from it count as a drag.
     */
    private float downX;
    private float downY;
    /**
     * Bubble that points at the dashed outline while the hint sticker is dragged; created lazily
     * and removed in dispose.
     */
    private HintView2 dragTipView;
    /**
     * Offset from the finger to the sticker centre when a drag starts. drag() multiplies it by 0.9
     * on every move, so the sticker slides until it is under the finger.
     */
    private float dragX;
    private float dragY;
    private boolean dragging;
    /**
     * Chooses how the backdrop changes: true cross-fades over 0.45 s, false grows a circle from
     * the sticker over 1.2 s.
     */
    private boolean fadeReveal;
    /**
     * The gesture began on a sticker already on the card rather than on a grid tile; it decides
     * long-press timing and whether the gesture is claimed at once.
     */
    private boolean fromCard;
    /**
     * The gesture began on one of the two knobs of the selected sticker, so every move rotates and
     * scales instead of dragging.
     */
    private boolean handling;
    private float height;
    /**
     * Seconds the hint demo has been running; it only advances while the demo or the outline is
     * visible and is reset to 0 otherwise.
     */
    private float hintClock;
    /**
     * The hint sticker is being dragged from the grid, which keeps the target outline and the drag
     * tip shown after the hint itself is switched off.
     */
    private boolean hintDragOn;
    /**
     * {x, y, scale} that fitting proposed for the hint sticker, in face coordinates. fitting
     * returns a copy of it when that sticker is tossed onto an empty card, so it lands on the
     * outline it showed.
     */
    private float[] hintFit;
    private Sticker hintSticker;
    private HintView2 hintView;
    /**
     * Set once the drag-hint bubble has been shown. If a later frame finds the bubble hidden while
     * this is still set, the bubble's close button was used and the hint is dismissed for good.
     */
    private boolean hintWanted;
    /**
     * A long press on a card sticker switched the gesture to rotating and scaling around the
     * sticker's centre.
     */
    private boolean holding;
    /**
     * Last finger angle around the sticker centre in degrees. NaN means the next move only records
     * a reference angle and does not rotate.
     */
    private float knobAngle;
    /**
     * Rotation target when the rotate gesture began; knobTotal is added to it.
     */
    private float knobBase;
    /**
     * Finger distance from the centre at the first rotate move; later distances are compared with
     * it to scale. NaN until that move.
     */
    private float knobDistance;
    /**
     * User scale when knobDistance was recorded; it is the base for the scale rotate() computes.
     */
    private float knobScale;
    /**
     * Sum of wrapped angle changes since the gesture began, so several full turns keep adding up
     * instead of jumping back at ±180.
     */
    private float knobTotal;
    /**
     * Uptime of the previous tick; 0 makes the next tick assume a 60 fps step.
     */
    private long lastFrame;
    /**
     * An ItemOptions menu from showMenu is open; touch() ignores new gestures until it is
     * dismissed.
     */
    private boolean menuOpen;
    /**
     * Style the backdrop is fading or revealing from; it equals shownStyle once a reveal has
     * finished or when a style is restored.
     */
    private Sticker oldStyle;
    /**
     * The down landed in the middle 70% of the tile in both directions; only then can a grid
     * gesture turn into a drag, and otherwise moving past slop gives the gesture back.
     */
    private boolean onArt;
    private float originalAngle;
    private float originalScale;
    /**
     * State of the touched sticker at down; finishTouch and startDrag use it to tell a card
     * sticker being moved from a gift leaving the grid.
     */
    private int originalState;
    /**
     * Target position, rotation and user scale at down, kept so a cancelled drag of a card sticker
     * flies back to exactly where it was.
     */
    private float originalX;
    private float originalY;
    /**
     * The dragged sticker is hovering over the bin; releasing it then trashes the sticker.
     */
    private boolean overBin;
    /**
     * This view consumes the current gesture and has asked the parent not to intercept. It also
     * keeps the tick running and delays sendCard.
     */
    private boolean ownsTouch;
    /**
     * The drag started from a sticker on the card (originalState CARD); only such drags show the
     * bin, and a peeled drop is never treated as a flick.
     */
    private boolean peeled;
    /**
     * A grid tile is pressed but not yet claimed; touch() returns false meanwhile so the parent
     * can still scroll.
     */
    private boolean pending;
    /**
     * Key whose backdrop reveal waits for its tossed sticker's first contact with the card; the
     * tick starts the reveal and clears this.
     */
    private String pendingStyle;
    /**
     * Id of the pointer that began the gesture; other pointers are ignored, and lifting this one
     * ends the gesture.
     */
    private int pointerId;
    /**
     * Vertical release speed in px/s; home() reads it once to choose a shorter trip for fast
     * downward throws and then zeroes it.
     */
    private float releaseVelocityY;
    /**
     * Card tilt mirrored from WalletCardComponent. It drives the sheen offset and the parallax
     * between sticker and shadow.
     */
    private float rotX;
    private float rotY;
    /**
     * Sticker that shows the dashed selection ring and knobs; cleared when a drag starts or a
     * touch lands elsewhere.
     */
    private Sticker selected;
    /**
     * Last card known from the server or from the user cache. restore and applyCard take
     * placements from it when it is set.
     */
    private TL_wallet.card serverCard;
    /**
     * signature() of serverCard; when localSignature() equals it, sendCard has nothing to send.
     */
    private String serverSignature;
    private Sticker shownStyle;
    /**
     * The rotation currently sits within 5 degrees of a right angle; it makes the snap haptic fire
     * only when entering that band.
     */
    private boolean snapped;
    /**
     * Non-zero while a setCardStickers request is in flight; both sendCard and applyCard return
     * early while it is set.
     */
    private int syncRequestId;
    /**
     * Sticker under the current gesture, or null. Cleared at every down, finish and abandon.
     */
    private Sticker touched;
    /**
     * The trash animation is playing forward after a drop on the bin; the tick advances trashFrame
     * to frame 66 and then clears this.
     */
    private boolean trashClosing;
    private VelocityTracker velocity;
    private float width;
    /**
     * Global stacking counter. Each ++z puts a sticker on top, and ordered() sorts by it from back
     * to front.
     */
    private long z;
    /**
     * Stickers by gift address in insertion order. Only sync removes entries, so a sticker
     * outlives its grid cell.
     */
    private final LinkedHashMap<String, Sticker> stickers = new LinkedHashMap<>();
    /**
     * Grid cells bound so far, attached or not; cell() only returns attached ones.
     */
    private final ArrayList<WalletGiftCell> cells = new ArrayList<>();
    private final ArrayList<Ripple> ripples = new ArrayList<>();
    /**
     * Maps card face coordinates to this view's coordinates; geometry() refreshes it together with
     * its inverse before each use.
     */
    private final Matrix face = new Matrix();
    private final Matrix inverse = new Matrix();
    /**
     * Scratch matrices for tile(); they are overwritten on every call.
     */
    private final Matrix tileTransform = new Matrix();
    private final Matrix overlayTransform = new Matrix();
    /**
     * Shared paint for bitmaps, sparks and the bin. Drawing code resets its shader, colour filter
     * and alpha after changing them.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint plainPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF plainRect = new RectF();
    private final Paint line;
    private final Paint text;
    private final RectF rect;
    private final Path path;
    private final float[] point;
    /**
     * Vertex buffer reused by drawCurl: two floats per vertex, (MESH + 1) squared vertices.
     */
    private final float[] mesh;
    /**
     * Per-vertex grey level used by drawBitmapMesh to darken the rolled part of a curl.
     */
    private final int[] meshColors;
    /**
     * Card-wide springs. bin and binHover show and widen the remove pill; squash rests at 1 and
     * gets a downward velocity on each landing; kickH and kickV push the card toward the point
     * where a sticker landed.
     */
    private final Spring bin;
    private final Spring binHover;
    private final Spring squash;
    private final Spring kickH;
    private final Spring kickV;
    private final ArrayList<Spark> sparks;
    private final Path sparkPath;
    private final Paint sheenPaint;
    private final LinearGradient sheen;
    private final Matrix sheenMatrix;
    /**
     * Frame of the trash animation held as a spring value: it moves toward 28 while hovering and
     * toward 0 otherwise. After a drop it is advanced by hand instead.
     */
    private final Spring trashFrame;
    private final Paint trashPaint;
    private final Paint selectionDash;
    private final Paint selectionDot;
    private final Paint selectionStroke;
    /**
     * Progress of the backdrop change from 0 to 1; at 1 no transition runs and the tick stops
     * calling applyStyle.
     */
    private float reveal;
    /**
     * Centre of the circular reveal as a fraction of the face size; startReveal(null, …) leaves
     * the previous centre in place.
     */
    private float revealX;
    private float revealY;
    /**
     * Kept as a field so changed() can cancel and repost the same instance, which debounces the
     * sync.
     */
    private final Runnable sendCard;
    /**
     * Scratch array returned by hintPose; each call overwrites it.
     */
    private final float[] hintPose;
    /**
     * Visibility of the hint demo inside the grid cell, from 0 to 1.
     */
    private final Spring hintDemo;
    /**
     * Visibility of the dashed target outline on the card, from 0 to 1.
     */
    private final Spring outlineShow;
    private final Paint outlinePaint;
    private final Paint outlineFill;
    private final Matrix outlineMatrix;
    private final Path outlinePath;
    private final RectF outlineBounds;
    /**
     * Scroll listener registered while attached; while the hint is pending it wakes the tick so
     * the hint can follow the grid.
     */
    private final ViewTreeObserver.OnScrollChangedListener hintScroll;
    /**
     * Pre-draw listener that keeps cardLayer in step with the card tilt even when the tick has
     * stopped.
     */
    private final ViewTreeObserver.OnPreDrawListener rotationSync;
    /**
     * Posted at down. On a card sticker it starts hold-to-rotate; on a grid tile it opens the menu
     * if pickUp has already claimed the gesture.
     */
    private final Runnable longPress;
    /**
     * Claims the gesture for a grid tile still held after PICKUP_MS, and shrinks its cell as
     * feedback.
     */
    private final Runnable pickUp;
    /**
     * The frame loop, posted by wake() and reposted by itself while anything animates.
     */
    private final Runnable tick;
    private final RectF stickerBounds;
    /**
     * DST_OUT paint that erases the QR button shape from a sticker layer drawn over the logo area.
     */
    private final Paint erasePaint;
    /**
     * Scratch rectangle for fullyShown.
     */
    private final Rect visible;
    private final BaseFragment fragment;
    /**
     * True for the constructor given a fixed card: no touch, no preferences, no hint and no sync.
     */
    private final boolean readOnly;
    private final RLottieDrawable trashDrawable;
    private final WalletCardComponent card;
    private final Host host;
    /**
     * Preferences keyed by account and wallet address, so each wallet keeps its own placements.
     * Null when readOnly.
     */
    private final SharedPreferences prefs;
    /**
     * Address of the sticker whose backdrop tints the card, or null. It is stored under "style"
     * and sent as the background only when colorAllowed holds.
     */
    private String styleKey;
    /**
     * The first-use drag hint is still pending. It starts true only when the global flag is unset,
     * and is turned off by a drag or a dismissal.
     */
    private boolean hintOn;
    /**
     * Child view at the bottom of the card's front face that draws the backdrop pattern.
     */
    private final View patternLayer;
    /**
     * Child view in the front face at the card's sticker layer index; it draws landed stickers and
     * their effects in face coordinates.
     */
    private final View cardLayer;

    /**
     * Interactive constructor used by the wallet screen: it loads the user's own card and saves
     * edits.
     */
    public WalletGiftStickers(WalletActivity activity, WalletCardComponent component, Host host) {
        this(activity, component, host, null);
    }

    /**
     * Read-only constructor that shows the given card with no host, no preferences and no sync.
     */
    public WalletGiftStickers(BaseFragment fragment, WalletCardComponent component, TL_wallet.card readOnlyCard) {
        this(fragment, component, null, readOnlyCard);
    }

    /**
     * Builds all paints and springs and the frame, press and pickup runnables, then inserts
     * patternLayer and cardLayer into the card's front face. A read-only card is applied straight
     * away; otherwise the user's card is loaded.
     */
    private WalletGiftStickers(BaseFragment fragment, WalletCardComponent card, Host host, TL_wallet.card readOnlyCard) {
        super(fragment.getContext());
        line = new Paint(Paint.ANTI_ALIAS_FLAG);
        text = new Paint(Paint.ANTI_ALIAS_FLAG);
        rect = new RectF();
        path = new Path();
        point = new float[2];
        mesh = new float[(MESH + 1) * (MESH + 1) * 2];
        meshColors = new int[(MESH + 1) * (MESH + 1)];
        // Stiffness and damping ratio pairs for Spring. A ratio below 1 overshoots: squash at 0.38
        // bounces, while trashFrame at 1 settles without overshoot.
        bin = new Spring(0f, 260f, 0.78f);
        binHover = new Spring(0f, 420f, 0.72f);
        squash = new Spring(1f, 420f, 0.38f);
        kickH = new Spring(0f, 170f, 0.42f);
        kickV = new Spring(0f, 170f, 0.42f);
        sparks = new ArrayList<>();
        sparkPath = new Path();
        sheenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Gradient defined over a unit width with stops symmetric around 0.5, so sheenMatrix can
        // stretch it across the face and slide it.
        sheen = new LinearGradient(0f, 0f, 1f, 0f, new int[]{16777215, 16777215, 352321535, 16777215, 16777215},
                new float[]{0f, 0.36f, 0.5f, 0.64f, 1f}, Shader.TileMode.CLAMP);
        sheenMatrix = new Matrix();
        trashFrame = new Spring(0f, 120f, 1f);
        trashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectionDash = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectionDot = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectionStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Starting at 1 means no backdrop transition is running.
        reveal = 1f;
        revealX = 0.5f;
        revealY = 0.5f;
        sendCard = () -> sendCard();
        hintPose = new float[3];
        hintDemo = new Spring(0f, 260f, 1f);
        outlineShow = new Spring(0f, 220f, 1f);
        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlineFill = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlineMatrix = new Matrix();
        outlinePath = new Path();
        outlineBounds = new RectF();
        hintScroll = this::wakeHint;
        rotationSync = this::syncRotation;
        // A long press on a card sticker starts hold-to-rotate; on a grid tile it opens the menu
        // only after pickUp has claimed the gesture. Both need the finger to stay within slop,
        // since a move past slop removes this callback.
        longPress = () -> {
            Sticker pressed = touched;
            if (pressed == null || dragging) {
                return;
            }
            if (fromCard) {
                holding = true;
                selected = pressed;
                // NaN knob values make the first rotate() call only record references, so the
                // sticker does not jump on the first move.
                knobAngle = Float.NaN;
                knobDistance = Float.NaN;
                knobTotal = 0;
                snapped = false;
                knobBase = pressed.rotation.target;
                // realSize at 0 gives the full HOLD_GROW press growth until rotate() sees the
                // finger distance change by more than dp(5).
                pressed.realSize.set(0f);
                pressed.press.with(260, 0.58f).to(1f);
                pressed.z = ++z;
                // The animation runs while the sticker is held; the tick stops it once press
                // returns to 0 and it wraps back to its first frames.
                pressed.image.setAllowStartLottieAnimation(true);
                pressed.image.startAnimation();
                performHapticFeedback(0);
                wake();
                return;
            }
            if (ownsTouch) {
                WalletGiftCell cell = cell(pressed);
                if (cell != null) {
                    showMenu(cell);
                }
            }
        };
        // Runs only if the tile is still pending: no drag past slop, no up and no cancel within
        // PICKUP_MS.
        pickUp = () -> {
            if (pending && touched != null) {
                claim();
                performHapticFeedback(4);
                WalletGiftCell cell = cell(touched);
                if (cell != null) {
                    cell.takeDrawnScale();
                    // A short shrink to 0.94 shows the tile was picked up; finishTouch and
                    // startDrag scale it back to 1.
                    cell.animate().scaleX(0.94f).scaleY(0.94f).setDuration(100).start();
                }
                wake();
            }
        };
        tick = new Runnable() {
            @Override
            public void run() {
                if (disposed || !isAttachedToWindow()) {
                    return;
                }
                long now = SystemClock.uptimeMillis();
                // The first frame after idling assumes 1/60 s. Later frames are capped at 32 ms,
                // so a 100 ms stall advances the springs by only 0.032 s.
                float dt = lastFrame == 0 ? 0.016666668f : Math.min(0.032f, (now - lastFrame) / 1000f);
                lastFrame = now;
                // Returns without reposting when the face has no size or matrix yet;
                // onSizeChanged, attach and image loads call wake() again.
                if (!geometry()) {
                    return;
                }
                boolean animating = false;
                for (Sticker sticker : stickers.values()) {
                    // Saved poses need the face size, so they are read lazily here once geometry()
                    // has succeeded.
                    restore(sticker);
                    // Card stickers refresh their outlined art whenever the animated frame
                    // changes.
                    if (sticker.onCard()) {
                        sticker.bitmap();
                    }
                    for (Spring spring : sticker.springs) {
                        // Any spring still moving keeps the loop alive.
                        animating |= spring.step(dt);
                    }
                    int state = sticker.state;
                    // FLIGHT. The ripple appears within dp(24) of the target, and contact happens
                    // within dp(12), each once the lift has fallen below its threshold. Both are
                    // measured from the arced position.
                    if (state == 1) {
                        float dist = Utilities.dist(sticker.x.value + sticker.arcX.value, sticker.y.value + sticker.arcY.value,
                                sticker.x.target, sticker.y.target);
                        if (!sticker.ring && sticker.lift.value < 0.36f && dist < dp(24)) {
                            sticker.ring = true;
                            ripples.add(new Ripple(sticker.x.target, sticker.y.target));
                        }
                        // On contact the card squashes and is kicked toward where the sticker
                        // landed. A flick landing at 0.75 of the width adds (0.75 − 0.5) × 2 × 3.4
                        // = 1.7 to kickH's velocity; a plain drop at the same spot adds 0.7.
                        if (!sticker.contact && sticker.lift.value < 0.22f && dist < dp(12)) {
                            sticker.contact = true;
                            sticker.impact.set(1f).to(0f);
                            squash.with(sticker.flewIn ? 420 : 260, sticker.flewIn ? 0.38f : 0.85f);
                            squash.velocity -= sticker.flewIn ? 0.75f : 0.28f;
                            float kick = sticker.flewIn ? 3.4f : 1.4f;
                            kickH.velocity += (sticker.x.target / width - 0.5f) * 2f * kick;
                            kickV.velocity += (sticker.y.target / height - 0.5f) * 2f * kick;
                            if (sticker.flewIn) {
                                spawnSparks(sticker.x.target, sticker.y.target);
                            }
                            // A colour chosen while the sticker was still on the grid is revealed
                            // at the moment it touches down.
                            if (sticker.key.equals(pendingStyle)) {
                                startReveal(sticker, false);
                                pendingStyle = null;
                            }
                        }
                        // Once the curl has mostly flattened, a negative scale velocity gives a
                        // single press-in pulse and a haptic.
                        if (!sticker.slapped && sticker.curl.value < 0.3f) {
                            sticker.slapped = true;
                            sticker.scale.velocity -= 1.4f;
                            performHapticFeedback(3);
                        }
                        // Becomes CARD only after the sticker has slapped, reached its target and
                        // let its scale settle, so x and y snap exactly onto the target.
                        if (sticker.slapped && dist < 0.5f && Math.abs(sticker.scale.value - 1f) < 0.004f
                                && Math.abs(sticker.scale.velocity) < 0.02f) {
                            sticker.state = 2;
                            sticker.x.set(sticker.x.target);
                            sticker.y.set(sticker.y.target);
                        }
                        animating = true;
                    } else if (state == 4) {
                        // HOME. t runs from 0 to 1 over homeDuration and progress = 1 − (1 − t)²
                        // eases out: t = 0.5 gives progress 0.75.
                        float t = Math.min(1f, sticker.homeT + dt / sticker.homeDuration);
                        sticker.homeT = t;
                        float rest = 1f - t;
                        float progress = 1f - rest * rest;
                        WalletGiftCell cell = cell(sticker);
                        // The cell grows from its scale at departure back to 1 over the first half
                        // of the trip, with smoothstep.
                        float grow = Utilities.clamp01(t / 0.5f);
                        float cellScale = cell != null
                                ? AndroidUtilities.lerp(sticker.homeCell, 1f, grow * grow * (3f - 2f * grow)) : 1f;
                        if (cell != null) {
                            cell.setScaleX(cellScale);
                            cell.setScaleY(cellScale);
                        }
                        RectF tile = tile(sticker);
                        // The tile has scrolled away or is hidden, so the sticker only shrinks to
                        // nothing where it is.
                        if (tile == null) {
                            sticker.scale.set(sticker.homeScale * (1f - progress));
                        } else {
                            // The sticker travels on a parabola whose peak is arc/2 at progress
                            // 0.5. arc is 28% of the distance, capped at dp(90), and hop adds up
                            // to 5% scale at the peak.
                            float hop = (float) Math.sin(progress * Math.PI);
                            float arc = Math.min(dp(90),
                                    Utilities.dist(tile.centerX(), tile.centerY(), sticker.homeX, sticker.homeY) * 0.28f);
                            sticker.x.set(AndroidUtilities.lerp(sticker.homeX, tile.centerX(), progress));
                            sticker.y.set(AndroidUtilities.lerp(sticker.homeY, tile.centerY(), progress)
                                    - (1f - progress) * 2f * progress * arc);
                            // Final scale at which the art matches the tile's image. Dividing by
                            // cellScale undoes the cell's own scale, which the last factor then
                            // puts back as the cell grows.
                            float tileScale = tile.width() / cellScale * artShare(sticker) / size();
                            sticker.scale.set(AndroidUtilities.lerp(sticker.homeScale, tileScale, progress)
                                    * (0.05f * hop + 1f) * AndroidUtilities.lerp(1f, cellScale, progress));
                            sticker.lift.set(hop * 0.8f);
                            float homeAngle = sticker.homeAngle;
                            // angle() takes the short way back to upright: homeAngle 270 gives
                            // angle(−270) = 90, so the rotation ends at 360.
                            sticker.rotation.set(homeAngle + angle(-homeAngle) * progress);
                            // The outlined border fades from 1 to 0 between progress 0.35 and
                            // 0.75, leaving the plain frame that matches the tile.
                            sticker.border.set(Utilities.clamp01(1f - (progress - 0.35f) / 0.4f));
                        }
                        if (t >= 1f) {
                            // Arrival resets the sticker to GRID, then the cell dips to 0.955 for
                            // 70 ms and overshoots back to 1.
                            back(sticker);
                            if (cell != null) {
                                cell.animate().scaleX(0.955f).scaleY(0.955f).setDuration(70).setInterpolator(null)
                                        .withEndAction(() -> cell.animate().scaleX(1f).scaleY(1f).setDuration(260)
                                                .setInterpolator(new OvershootInterpolator(2f)).start())
                                        .start();
                            }
                        }
                        animating = true;
                    } else if (state == 5) {
                        // A trashed sticker counts as removed once it has shrunk below 3% and is
                        // returned to GRID silently.
                        if (sticker.scale.value < 0.03f) {
                            back(sticker);
                        }
                        animating = true;
                    }
                    // The ribbon turns on while on the card and off only back in GRID, so dragging
                    // and flying home keep the value they had.
                    if (sticker.onCard()) {
                        sticker.ribbonOn = true;
                    } else if (sticker.state == 0) {
                        sticker.ribbonOn = false;
                    }
                    // playStarted records that the animation left its first frames. A one-shot
                    // play from a tap keeps running until it wraps back to them.
                    if (sticker.image.isLottieRunning()) {
                        RLottieDrawable lottie = sticker.image.getLottieAnimation();
                        int frame = lottie == null ? 0 : lottie.getCurrentFrame();
                        if (frame >= 2) {
                            sticker.playStarted = true;
                        }
                        boolean waiting = sticker.playOnce && !sticker.playStarted && sticker.state == 2;
                        // Stop at the first frames once nothing asks for the animation any more
                        if (sticker.press.target == 0f && !waiting && lottie != null && frame < 2) {
                            sticker.image.stopAnimation();
                            sticker.image.setAllowStartLottieAnimation(false);
                            sticker.playOnce = false;
                        }
                        animating = true;
                    }
                }
                animating |= stepHint(dt);
                // Sparks lose speed by e^(−2.4·dt) per frame, spin at 90° per second and are
                // removed when their random lifetime ends.
                for (int a = sparks.size() - 1; a >= 0; a--) {
                    Spark spark = sparks.get(a);
                    spark.age += dt;
                    float decay = (float) Math.exp(-2.4f * dt);
                    spark.vx *= decay;
                    spark.vy *= decay;
                    spark.x += spark.vx * dt;
                    spark.y += spark.vy * dt;
                    spark.rot += dt * 90f;
                    if (spark.age >= spark.life) {
                        sparks.remove(a);
                    }
                }
                if (!sparks.isEmpty()) {
                    animating = true;
                }
                // Ripples last 0.42 s; drawOnCard uses the same span for their radius and fade.
                for (int a = ripples.size() - 1; a >= 0; a--) {
                    if ((ripples.get(a).age += dt) > 0.42f) {
                        ripples.remove(a);
                    }
                }
                if (reveal < 1f) {
                    // applyStyle runs every frame of a reveal so the card colours follow the
                    // pattern animation.
                    reveal = Math.min(1f, reveal + dt / (fadeReveal ? 0.45f : 1.2f));
                    applyStyle();
                    animating = true;
                }
                boolean trashing = false;
                for (Sticker sticker : stickers.values()) {
                    if (sticker.state == 5) {
                        trashing = true;
                    }
                }
                // The bin shows while a peeled drag is already showing it (drag() raises it off
                // the card) and stays during the trash animation.
                bin.to(dragging && peeled && bin.target > 0f || trashing || trashClosing ? 1f : 0f);
                binHover.to(!overBin && !trashing && !trashClosing ? 0f : 1f);
                if (trashClosing) {
                    // After a drop on the bin, the trash animation moves at 60 frames per second
                    // from at least frame 30 to 66, about 0.6 s, then rewinds to 0.
                    trashFrame.set(Math.min(66f, trashFrame.value + 60f * dt));
                    if (trashFrame.value >= 66f) {
                        trashClosing = false;
                        trashFrame.set(0f);
                    }
                    animating = true;
                } else {
                    trashFrame.to(overBin ? 28f : 0f);
                    animating |= trashFrame.step(dt);
                }
                // Uses | rather than || so every spring steps even after one reports motion.
                animating = bin.step(dt) | binHover.step(dt) | squash.step(dt) | kickH.step(dt) | kickV.step(dt) | animating;
                card.setStickerImpact(squash.value);
                // Kicks are clamped to [−1, 1] before they reach the card.
                card.setStickerKick(Math.max(-1f, Math.min(1f, kickH.value)), Math.max(-1f, Math.min(1f, kickV.value)));
                rotX = card.getCardRotationX();
                rotY = card.getCardRotationY();
                // Grid cells follow their sticker's state and ribbon.
                for (int a = 0, N = cells.size(); a < N; a++) {
                    WalletGiftCell cell = cells.get(a);
                    Sticker sticker = stickers.get(cell.nft.address);
                    if (sticker != null) {
                        updateCell(cell, sticker);
                    }
                }
                invalidate();
                cardLayer.invalidate();
                patternLayer.invalidate();
                // The loop stops only when nothing moves, no ripple remains and no gesture is
                // owned. Resetting lastFrame makes the next wake start from a 1/60 s step.
                if (!animating && ripples.isEmpty() && !ownsTouch) {
                    lastFrame = 0;
                    return;
                }
                postOnAnimation(this);
            }
        };
        stickerBounds = new RectF();
        erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        erasePaint.setColor(Color.BLACK);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        visible = new Rect();
        this.fragment = fragment;
        readOnly = readOnlyCard != null;
        trashDrawable = new RLottieDrawable(R.raw.wallet_gift_trash, dp(42), dp(42), true, null);
        trashDrawable.setMasterParent(this);
        this.card = card;
        this.host = host;
        sheenPaint.setShader(sheen);
        sheenPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        // Both keys are read from these preferences: "style" for styleKey and each sticker's
        // address for its pose.
        prefs = readOnly ? null : getContext().getSharedPreferences("wallet_card_stickers_" + fragment.getCurrentAccount()
                + "_" + GramWallet.getInstance(fragment.getCurrentAccount()).getAddress(), 0);
        styleKey = !readOnly ? prefs.getString("style", null) : null;
        // Reads the global flag that dismissHint and startDrag set, so the hint is never shown
        // again once used.
        hintOn = !readOnly && !MessagesController.getGlobalMainSettings().getBoolean("walletcardstickerhint", false);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeCap(Paint.Cap.ROUND);
        outlinePaint.setStrokeJoin(Paint.Join.ROUND);
        outlineFill.setColor(Color.WHITE);
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        // A raised elevation lets this overlay draw over sibling views with less elevation.
        setTranslationZ(dp(24));
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeCap(Paint.Cap.ROUND);
        text.setTypeface(AndroidUtilities.bold());
        patternLayer = new View(getContext()) {
            @Override
            public void onDraw(Canvas canvas) {
                drawPatterns(canvas);
            }
        };
        cardLayer = new View(getContext()) {
            @Override
            public void onDraw(Canvas canvas) {
                drawOnCard(canvas);
            }
        };
        patternLayer.setTag(WalletCard2DView.BACK_PATTERN);
        // Inserted at index 0 so the pattern stays behind everything else on the face.
        card.getFrontFace().addView(patternLayer, 0, LayoutHelper.createFrame(-1, -1f));
        card.getFrontFace().addView(cardLayer, card.getStickerLayerIndex(), LayoutHelper.createFrame(-1, -1f));
        // A read-only card is laid out again whenever the face changes size, since its poses are
        // stored as fractions of the face.
        if (readOnly) {
            // A resized face puts every sticker back from the card's coordinates
            cardLayer.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                // Only a size change matters; a move at the same size keeps the face-relative
                // poses valid.
                if (right - left == oldRight - oldLeft && bottom - top == oldBottom - oldTop) {
                    return;
                }
                for (Sticker sticker : stickers.values()) {
                    sticker.restored = false;
                }
                wake();
            });
            applyCard(readOnlyCard);
            return;
        }
        // Without a read-only card, the user's own card is fetched and its stickers are applied
        // when it arrives.
        loadCard();
    }

    /**
     * Refreshes the face size and the face and inverse matrices, and reports whether mapping is
     * possible. Every draw, touch and placement path returns early when it fails.
     */
    private boolean geometry() {
        width = card.getFrontFace().getWidth();
        height = card.getFrontFace().getHeight();
        return width > 0 && height > 0 && card.getFrontFaceTransform(this, face) && face.invert(inverse);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!geometry()) {
            return;
        }
        drawBin(canvas);
        paint.setShader(null);
        paint.setColorFilter(null);
        paint.setAlpha(255);
        ArrayList<Sticker> list = ordered();
        for (int a = 0, N1 = list.size(); a < N1; a++) {
            Sticker sticker = list.get(a);
            float cx = sticker.x.value;
            float cy = sticker.y.value;
            float size = size() * sticker.scale.value * sticker.user.value;
            float lift = sticker.lift.value;
            // Tossed flights keep face coordinates; above lift 0.3 they are mapped to root and
            // grow up to 15%. Below that, drawOnCard takes over, so the handoff happens at the
            // same lift in both.
            if (sticker.state == 1 && sticker.tossed && lift > 0.3f) {
                // Still in flight: drawn here, in root coordinates, until it comes down onto the card
                float[] root = root(cx + sticker.arcX.value, cy + sticker.arcY.value);
                cx = root[0];
                cy = root[1];
                size *= 1f + 0.15f * lift;
            } else if (sticker.state != 3 && sticker.state != 4 && sticker.state != 5) {
                continue;
            }
            Bitmap bitmap = sticker.bitmap();
            if (bitmap == null || size < 1f) {
                continue;
            }
            canvas.save();
            canvas.rotate(sticker.rotation.value, cx, cy);
            // The shadow drops further below the sticker as it lifts: dp(1.5) at rest plus up to
            // dp(5).
            drawShadow(canvas, sticker, cx, cy + dp(1.5f) + dp(5) * lift, size * (1f + 0.04f * lift), lift, 0, 1f);
            canvas.restore();
            // border cross-fades between the plain frame (0), which matches the grid tile, and the
            // outlined art (1).
            float change = Utilities.clamp01(sticker.border.value);
            if (sticker.state == 4 && sticker.homeT > 0.6f && cell(sticker) != null) {
                // The last part of the way home peels back into the tile
                float curl = ease(sticker.homeT, 0.6f, 1f);
                float strength = 0.45f * (1f - curl);
                float fade = (1f - 0.6f * Utilities.clamp01(-sticker.curlY)) * 0.55f;
                if (change < 1f) {
                    paint.setAlpha((int) (255 * (1f - change)));
                    drawCurl(canvas, sticker, sticker.plain, cx, cy, size, strength, fade);
                }
                if (change > 0f) {
                    paint.setAlpha((int) (255 * change));
                    drawCurl(canvas, sticker, bitmap, cx, cy, size, strength, fade);
                }
                paint.setAlpha(255);
            } else {
                canvas.save();
                canvas.rotate(sticker.rotation.value, cx, cy);
                rect.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
                if (change < 1f) {
                    paint.setAlpha((int) (255 * (1f - change)));
                    canvas.drawBitmap(sticker.plain, null, rect, paint);
                }
                if (change > 0f) {
                    paint.setAlpha((int) (255 * change));
                    canvas.drawBitmap(bitmap, null, rect, paint);
                }
                paint.setAlpha(255);
                canvas.restore();
            }
        }
    }

    /**
     * Draws in face coordinates: sparks, ripples and the hint outline, then CARD and FLIGHT
     * stickers from back to front, each with its shadow, tilt parallax and sheen. It also measures
     * how much the stickers cover the card's printed fields so the card can shadow that text.
     */
    private void drawOnCard(Canvas canvas) {
        if (width <= 0) {
            return;
        }
        paint.setShader(null);
        paint.setColorFilter(null);
        for (int a = 0, N = sparks.size(); a < N; a++) {
            Spark p = sparks.get(a);
            float t = p.age / p.life;
            float flash;
            // The spark brightens linearly over the first 10% of its life, then fades
            // quadratically.
            if (t < 0.1f) {
                flash = t / 0.1f;
            } else {
                float fall = 1f - (t - 0.1f) / 0.9f;
                flash = fall * fall;
            }
            float length = p.size * (0.6f + 0.4f * flash);
            paint.setColor(Color.WHITE);
            paint.setAlpha((int) (Utilities.clamp01(flash) * 130));
            canvas.save();
            canvas.translate(p.x, p.y);
            canvas.rotate(p.rot);
            // One four-pointed star
            sparkPath.rewind();
            sparkPath.moveTo(0, -length * 2f);
            sparkPath.lineTo(length * 0.35f, -length * 0.35f);
            sparkPath.lineTo(length * 2f, 0);
            sparkPath.lineTo(length * 0.35f, length * 0.35f);
            sparkPath.lineTo(0, length * 2f);
            sparkPath.lineTo(-length * 0.35f, length * 0.35f);
            sparkPath.lineTo(-length * 2f, 0);
            sparkPath.lineTo(-length * 0.35f, -length * 0.35f);
            sparkPath.close();
            canvas.drawPath(sparkPath, paint);
            canvas.restore();
        }
        paint.setAlpha(255);
        for (int a = 0, N = ripples.size(); a < N; a++) {
            Ripple r = ripples.get(a);
            float front = 1f - Utilities.clamp01(r.age / 0.42f);
            line.setColor(Color.WHITE);
            line.setAlpha((int) (front * 90));
            line.setStrokeWidth(dp(2.4f) * front);
            // The ring grows from 0.42 to 0.85 sticker widths with a cubic ease-out, while its
            // width and alpha shrink with front.
            canvas.drawCircle(r.x, r.y, size() * (0.42f + 0.43f * (1f - front * front * front)), line);
        }
        drawHintOutline(canvas);
        // The sheen follows the card's tilt
        float p = (rotY + rotX * 0.6f) / 10f;
        sheenMatrix.setScale(this.width * 1.5f, 1f);
        sheenMatrix.postRotate(-24f);
        sheenMatrix.postTranslate(-this.width * 0.25f + p * this.width * 0.45f, 0);
        sheen.setLocalMatrix(sheenMatrix);
        // The fixed indices follow the order of the card's obstacle list; the names here give each
        // slot's role.
        ArrayList<RectF> silhouette = card.getStickerObstacles();
        RectF qrBounds = silhouette.get(0);
        RectF cvcBounds = silhouette.get(1);
        RectF numberBounds = silhouette.get(2);
        RectF logoBounds = silhouette.get(3);
        RectF buttonBounds = silhouette.get(4);
        RectF validBounds = silhouette.get(5);
        float qrShadow = 0;
        float cvcShadow = 0;
        float logoShadow = 0;
        float labelShadow = 0;
        ArrayList<Sticker> front = ordered();
        for (int a = 0, N = front.size(); a < N; a++) {
            Sticker sticker = front.get(a);
            // Tossed stickers are drawn here only once lift has dropped to 0.3 or below, the
            // complement of onDraw's condition.
            if (sticker.state != 2 && !(sticker.state == 1 && (!sticker.tossed || sticker.lift.value <= 0.3f))) {
                continue;
            }
            Bitmap bitmap = sticker.bitmap();
            float press = sticker.press.value;
            float fade = Utilities.clamp01(sticker.appear.value);
            // Press growth is cut by realSize, and a new sticker's art grows from 80% while appear
            // fades in.
            float size = size() * sticker.scale.value * sticker.user.value
                    * (1f + HOLD_GROW * press * (1f - 0.9f * sticker.realSize.value))
                    * (0.8f + 0.2f * fade);
            if (bitmap == null || size < 1f) {
                continue;
            }
            // Pressing counts as up to 0.7 lift, so held stickers rise and cast a shadow.
            float lift = Math.max(sticker.lift.value, 0.7f * press);
            float wobble = dp(1.5f) + dp(9) * lift;
            // Art and shadow move opposite ways with the card tilt: the art by the full offset,
            // the shadow by −0.3 of it plus a downward 0.22 of wobble.
            float offsetX = (float) Math.sin(Math.toRadians(rotY)) * wobble * 2.2f;
            float offsetY = (float) Math.sin(Math.toRadians(rotX)) * wobble * 2.2f;
            float baseX = sticker.x.value + sticker.arcX.value + offsetX;
            float baseY = sticker.y.value + sticker.arcY.value + offsetY - dp(4) * lift;
            float cx = sticker.x.value - offsetX * 0.3f;
            float cy = sticker.y.value - 0.3f * offsetY + 0.22f * wobble;
            // A resting sticker with no lift, press, impact or curl gets settle 0, so drawShadow
            // skips it; shadows appear only while something moves.
            float settle = Utilities.clamp01(3f * lift + press * 1.5f + sticker.impact.value + sticker.curl.value);
            stickerBounds.set(Math.min(baseX, cx) - size, Math.min(baseY, cy) - size,
                    Math.max(baseX, cx) + size, Math.max(baseY, cy) + size);
            // A sticker over the logo area is drawn into its own layer so the QR button shape can
            // be erased from it afterwards.
            boolean underGlass = RectF.intersects(stickerBounds, logoBounds);
            rect.set(baseX - size * 0.4f, baseY - size * 0.4f, baseX + size * 0.4f, baseY + size * 0.4f);
            // The highest coverage among all stickers wins for each field; the QR shadow takes the
            // larger of the QR and button coverage.
            qrShadow = Math.max(qrShadow, Math.max(coverage(rect, qrBounds), coverage(rect, buttonBounds)) * fade);
            cvcShadow = Math.max(cvcShadow, coverage(rect, cvcBounds) * fade);
            labelShadow = Math.max(labelShadow, coverage(rect, validBounds) * fade);
            logoShadow = Math.max(logoShadow, coverage(rect, numberBounds) * fade);
            int glassLayer = underGlass ? canvas.saveLayer(stickerBounds, null) : -1;
            canvas.save();
            canvas.rotate(sticker.rotation.value, cx, cy);
            drawShadow(canvas, sticker, cx, cy, size * (0.97f + 0.08f * lift + sticker.impact.value * 0.07f),
                    Math.max(lift, sticker.curl.value * 0.5f), sticker.impact.value, settle * fade);
            canvas.restore();
            // Isolated layer so the SRC_ATOP sheen lands only on the sticker's own pixels.
            int sticksLayer = canvas.saveLayer(baseX - size, baseY - size, baseX + size, baseY + size, null);
            paint.setAlpha((int) (255 * fade));
            float curl = sticker.curl.value;
            if (curl > 0.004f) {
                drawCurl(canvas, sticker, bitmap, baseX, baseY, size, curl, 1f);
            } else {
                canvas.save();
                canvas.rotate(sticker.rotation.value, baseX, baseY);
                rect.set(baseX - size / 2, baseY - size / 2, baseX + size / 2, baseY + size / 2);
                canvas.drawBitmap(bitmap, null, rect, paint);
                canvas.restore();
            }
            paint.setAlpha(255);
            canvas.drawRect(baseX - size, baseY - size, baseX + size, baseY + size, sheenPaint);
            canvas.restoreToCount(sticksLayer);
            if (underGlass) {
                // Cut the QR button out of whatever overlaps it
                card.getQrButtonPath(path, this.width, height);
                canvas.drawPath(path, erasePaint);
                canvas.restoreToCount(glassLayer);
            }
        }
        drawSelection(canvas);
        // Passes the four coverage values, each 0 to 1, so the card can add shadow behind the text
        // those stickers cover.
        card.setStickerTextShadow(qrShadow, cvcShadow, labelShadow, logoShadow);
    }

    /**
     * Returns how much a sticker hides a field: overlap area over the field's area, times 4,
     * clamped. A 100×20 field with a 20×20 overlap gives 400/2000 × 4 = 0.8, and a quarter covered
     * already gives 1.
     */
    private static float coverage(RectF sticker, RectF ink) {
        float dx = Math.min(sticker.right, ink.right) - Math.max(sticker.left, ink.left);
        float dy = Math.min(sticker.bottom, ink.bottom) - Math.max(sticker.top, ink.top);
        if (dx <= 0 || dy <= 0 || ink.width() <= 0 || ink.height() <= 0) {
            return 0;
        }
        return Utilities.clamp01(dx * dy / (ink.width() * ink.height()) * 4f);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        wake();
    }

    /**
     * Returns true to consume. A grid down returns false while pending so the list can still
     * scroll or tap; a card down is claimed at once. Moves, ups and cancels then drive drag,
     * rotate or tap, ending in finishTouch or abandon.
     */
    public boolean touch(MotionEvent ev) {
        if (readOnly) {
            return false;
        }
        // While the card shows its back, new gestures are ignored, but one already owned or
        // pending is allowed to finish.
        if (card.isBackFacing() && !ownsTouch && !pending) {
            return false;
        }
        // Returning ownsTouch keeps an owned gesture consumed even while it can't be processed.
        if (disposed || menuOpen || !geometry()) {
            return ownsTouch;
        }
        // Every touch while the hint is pending wakes the tick so the hint can react.
        if (hintOn) {
            wake();
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Leftovers from an earlier gesture are cleared before anything is tested.
            removeCallbacks(longPress);
            removeCallbacks(pickUp);
            touched = null;
            peeled = false;
            handling = false;
            holding = false;
            dragging = false;
            pending = false;
            ownsTouch = false;
            pointerId = ev.getPointerId(0);
            float x = ev.getX();
            float y = ev.getY();
            float[] point = local(x, y);
            // Knobs are tested first since they lie outside the sticker; otherwise the topmost
            // card sticker under the finger is used, and touching anything else clears the
            // selection.
            handling = handleAt(x, y);
            touched = handling ? selected : stickerAt(point[0], point[1]);
            if (!handling && touched != selected) {
                selected = null;
                wake();
            }
            fromCard = touched != null;
            if (touched == null) {
                // Nothing on the card: pick the grid tile under the finger
                for (Sticker candidate : stickers.values()) {
                    RectF tile = tile(candidate);
                    if (tile != null && tile.contains(x, y)) {
                        if (allowed(candidate)) {
                            onArt = Math.abs(x - tile.centerX()) < tile.width() * 0.35f &&
                                    Math.abs(y - tile.centerY()) < tile.height() * 0.35f;
                            touched = candidate;
                        }
                        // The first tile containing the finger decides; a gift-less tile leaves
                        // touched null instead of checking further tiles.
                        break;
                    }
                }
            }
            // Only GRID and CARD stickers can start a gesture; stickers in flight, going home or
            // being trashed are left alone.
            if (touched == null || touched.state != 0 && touched.state != 2) {
                touched = null;
                return false;
            }
            downX = x;
            downY = y;
            downTime = SystemClock.uptimeMillis();
            originalState = touched.state;
            originalX = touched.x.target;
            originalY = touched.y.target;
            originalAngle = touched.rotation.target;
            originalScale = touched.user.target;
            if (velocity != null) {
                velocity.recycle();
            }
            velocity = VelocityTracker.obtain();
            velocity.addMovement(ev);
            if (handling) {
                // A knob rotates from the very first event; knobBase is the current target, so the
                // rotation carries on from where it is.
                knobAngle = knobDistance = Float.NaN;
                knobTotal = 0;
                knobBase = touched.rotation.target;
                snapped = false;
                touched.z = ++z;
                rotate(touched, x, y);
            } else {
                // Long press fires after 450 ms on a card sticker and 500 ms on a tile, unless
                // moving past slop cancels it first.
                postDelayed(longPress, fromCard ? 450 : 500);
            }
            // Card stickers take the gesture at once, so the parent can't scroll while one is
            // moved.
            if (fromCard) {
                ownsTouch = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                wake();
                return true;
            }
            // A grid tile waits until the gesture turns out to be a drag
            pending = true;
            postDelayed(pickUp, PICKUP_MS);
            return false;
        }
        if (!ownsTouch && !pending) {
            return false;
        }
        if (velocity != null) {
            velocity.addMovement(ev);
        }
        // When the tracked pointer is missing from the event, a pending press is dropped and an
        // owned one ends as a cancel.
        int index = ev.findPointerIndex(pointerId);
        // Lifting the tracking pointer while other fingers stay down ends the gesture like an up.
        boolean up = action == MotionEvent.ACTION_POINTER_UP && ev.getPointerId(ev.getActionIndex()) == pointerId;
        if (index < 0) {
            if (pending) {
                abandon();
            } else {
                finishTouch(true, 0, 0);
            }
            return true;
        }
        float x = ev.getX(index);
        float y = ev.getY(index);
        // Past slop, a pending press on the middle of a GRID tile becomes a drag; any other move,
        // up or cancel abandons it so the parent keeps the gesture.
        if (pending) {
            if (action == MotionEvent.ACTION_MOVE &&
                    Utilities.dist(x, y, downX, downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                if (onArt && touched.state == 0) {
                    claim();
                    startDrag(touched, x, y);
                    drag(touched, x, y);
                    wake();
                    return true;
                }
                abandon();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || up) {
                abandon();
            }
            return false;
        }
        if (action == MotionEvent.ACTION_MOVE && touched != null) {
            // Once rotating, moves never turn into a drag.
            if (holding || handling) {
                rotate(touched, x, y);
            } else if (Utilities.dist(x, y, downX, downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                removeCallbacks(longPress);
                // A drag starts at most once per gesture, and only from the card or from a GRID
                // tile.
                if (!dragging && (fromCard || touched.state == 0)) {
                    startDrag(touched, x, y);
                }
                if (dragging) {
                    drag(touched, x, y);
                }
            }
            wake();
        }
        // Velocity is in px/s; finishTouch uses it for flicks and for the speed of the trip home.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || up) {
            float vx = 0;
            float vy = 0;
            if (velocity != null) {
                velocity.computeCurrentVelocity(1000);
                vx = velocity.getXVelocity(pointerId);
                vy = velocity.getYVelocity(pointerId);
            }
            finishTouch(action == MotionEvent.ACTION_CANCEL, vx, vy);
        }
        return true;
    }

    /**
     * Called on each move with the finger in this view's coordinates; the sticker's position is in
     * the same space while in DRAG. Over the bin it shrinks to dp(38) next to the icon; on the
     * card it is 1.24 times normal; off the card it matches the tile, e.g. 1.24 × 0.77 when the
     * cell is gone.
     */
    private void drag(Sticker sticker, float x, float y) {
        dragX *= 0.9f;
        dragY *= 0.9f;
        float[] point = local(x + dragX, y + dragY);
        boolean onCard = point[0] >= 0 && point[0] <= width && point[1] >= 0 && point[1] <= height;
        // The bin counts only for peeled drags with the finger off the card and within dp(78) of
        // the bin centre; the haptic fires on both entering and leaving.
        boolean over = peeled && !onCard && Utilities.dist(x, y, getWidth() / 2f, binY()) < dp(78);
        if (over != overBin) {
            performHapticFeedback(4);
        }
        overBin = over;
        bin.to(peeled && !onCard ? 1f : 0f);
        binHover.to(over ? 1f : 0f);
        sticker.x.to(over ? binIconX() : x + dragX);
        sticker.y.to(over ? binY() - dp(46) : y + dragY);
        RectF tile = tile(sticker);
        float from = tile == null ? size() : tile.width();
        sticker.scale.to(over ? dp(38) / size() : 1.24f * (onCard ? 1f : from * 0.77f / size()));
        // A peeled sticker turns toward its original angle over the card and toward upright off
        // it, by the shortest way.
        if (peeled) {
            float current = sticker.rotation.value;
            sticker.rotation.with(260, 0.9f).to(current + angle((onCard ? originalAngle : 0) - current));
        }
    }

    /**
     * Starts the trip back to the tile. A sticker that was colouring the card gives up the colour,
     * and card positions are converted to root first. A fast downward release (over dp(650) px/s)
     * takes 0.32 s instead of 0.44 s. The curl direction points toward the tile, or straight down
     * when the tile is within dp(6).
     */
    private void home(Sticker sticker) {
        sticker.added = 0;
        if (sticker.key.equals(styleKey)) {
            clearStyle();
        }
        // Into root coordinates, since the way home leaves the card
        if (sticker.onCard()) {
            float[] point = root(sticker.x.value, sticker.y.value);
            sticker.x.set(point[0]);
            sticker.y.set(point[1]);
        }
        sticker.state = 4;
        sticker.homeT = 0;
        sticker.homeX = sticker.x.value;
        sticker.homeY = sticker.y.value;
        sticker.homeScale = sticker.scale.value * sticker.user.value;
        sticker.homeAngle = sticker.rotation.value;
        sticker.homeDuration = releaseVelocityY > dp(650) ? 0.32f : 0.44f;
        releaseVelocityY = 0;
        WalletGiftCell tile = cell(sticker);
        if (tile != null) {
            tile.animate().cancel();
            tile.takeDrawnScale();
        }
        // Recorded after takeDrawnScale so the HOME step grows the cell from the size it is drawn
        // at now.
        sticker.homeCell = tile != null ? tile.getScaleX() : 1f;
        RectF tileBounds = tile(sticker);
        if (tileBounds != null) {
            float tx = tileBounds.centerX() - sticker.homeX;
            float ty = tileBounds.centerY() - sticker.homeY;
            float td = (float) Math.hypot(tx, ty);
            sticker.curlX = td > dp(6) ? tx / td : 0;
            sticker.curlY = td > dp(6) ? ty / td : 1;
        }
        sticker.press.set(0);
        sticker.user.set(1);
        sticker.z = ++z;
        save();
        wake();
    }

    /**
     * Throws a grid sticker onto a free spot found by fitting. With no room, or with the tile off
     * screen, the tile shakes 3 degrees instead. The sticker starts at the size of the tile's art
     * in face coordinates, with no border and full lift, so the first frames match the tile.
     */
    private void toss(Sticker sticker) {
        host.showCardFor(2600);
        if (!geometry()) {
            return;
        }
        float[] point = fitting(sticker, Float.NaN, Float.NaN, true);
        RectF tile = tile(sticker);
        if (point == null || tile == null) {
            // No room: shake the tile
            WalletGiftCell tile2 = cell(sticker);
            if (tile2 != null) {
                tile2.animate().rotation(3).setDuration(90)
                        .withEndAction(() -> tile2.animate().rotation(0).setDuration(120).start()).start();
            }
            return;
        }
        sticker.scale.set(tile.width() * artShare(sticker) / size());
        sticker.border.set(0);
        sticker.lift.set(1);
        float[] start = local(tile.centerX(), tile.centerY());
        place(sticker, start, point, true);
        performHapticFeedback(3);
    }

    // Traces the opaque silhouette of the sticker art into a smooth path in unit coordinates centered on zero
    private Path outlineOf(Sticker sticker) {
        // Computed once per sticker and cached in outline; before art exists, or when no pixel
        // reaches the alpha threshold, the result is null.
        if (sticker != null && sticker.outline == null && sticker.art != null) {
            // Tracing runs on a 128×128 copy to bound the work; the copy is recycled only if it is
            // a new bitmap.
            Bitmap art = Bitmap.createScaledBitmap(sticker.art, 128, 128, true);
            int[] pixels = new int[128 * 128];
            art.getPixels(pixels, 0, 128, 0, 0, 128, 128);
            if (art != sticker.art) {
                art.recycle();
            }
            boolean[] on = new boolean[128 * 128];
            int first = -1;
            for (int i = 0; i < on.length; i++) {
                // Pixels with alpha of at least 110 count as inside.
                on[i] = pixels[i] >>> 24 >= 110;
                if (first < 0 && on[i]) {
                    first = i;
                }
            }
            if (first < 0) {
                return null;
            }
            int W = 128;
            // Neighbours clockwise on screen, starting from the left one
            int[] ddx = {-1, -1, 0, 1, 1, 1, 0, -1};
            int[] ddy = {0, -1, -1, -1, 0, 1, 1, 1};
            int startX = first % W;
            int startY = first / W;
            // The trace starts at the first inside pixel in raster order, backtracking from its
            // left neighbour, which is known to be outside.
            int px = startX - 1;
            int cy = startY;
            int py = cy;
            int cx = startX;
            float[] boundary = new float[512];
            int count = 0;
            // Moore-neighbour contour trace
            for (int steps = 0; steps < 20000; steps++) {
                if (count * 2 + 2 > boundary.length) {
                    boundary = Arrays.copyOf(boundary, boundary.length * 2);
                }
                // Each pixel centre is stored, and the array doubles when full.
                boundary[count * 2] = cx + 0.5f;
                boundary[count * 2 + 1] = cy + 0.5f;
                count++;
                int dir = 0;
                while (dir < 8 && !(ddx[dir] == px - cx && ddy[dir] == py - cy)) {
                    dir++;
                }
                boolean found = false;
                int nx = cx;
                for (int k = 1; k <= 8; k++) {
                    int d = (dir + k) % 8;
                    int tx = cx + ddx[d];
                    int ty = cy + ddy[d];
                    if (tx >= 0 && ty >= 0 && tx < W && ty < W && on[ty * W + tx]) {
                        int back = (d + 7) % 8;
                        px = cx + ddx[back];
                        py = cy + ddy[back];
                        cy = ty;
                        nx = tx;
                        found = true;
                        break;
                    }
                }
                // Stops when a pixel has no inside neighbour (an isolated pixel) or when the trace
                // is back at the start.
                if (!found || nx == startX && cy == startY) {
                    break;
                }
                cx = nx;
            }
            // Keeping every second point halves the count, and fewer than three points cannot make
            // a closed shape.
            int K = (count + 1) / 2;
            if (K < 3) {
                return null;
            }
            // Every second traced point, averaged over its seven neighbours
            float[] path = new float[K * 2];
            for (int k = 0; k < count; k += 2) {
                float xs = 0;
                float ys = 0;
                for (int j = -3; j <= 3; j++) {
                    // Neighbour indices wrap around the closed contour. Dividing by W and
                    // subtracting 0.5 gives coordinates from −0.5 to 0.5 around the centre.
                    int m = ((k + j) % count + count) % count;
                    xs += boundary[m * 2];
                    ys += boundary[m * 2 + 1];
                }
                path[k] = xs / 7 / W - 0.5f;
                path[k + 1] = ys / 7 / W - 0.5f;
            }
            // Quadratic segments between midpoints
            Path out = new Path();
            // Starting at the midpoint of the first two points and using each point as a control
            // point gives a smooth closed curve through the midpoints.
            out.moveTo((path[0] + path[2]) / 2, (path[1] + path[3]) / 2);
            for (int k = 1; k <= K; k++) {
                int a = k % K;
                int b = (k + 1) % K;
                out.quadTo(path[a * 2], path[a * 2 + 1],
                        (path[a * 2] + path[b * 2]) / 2, (path[a * 2 + 1] + path[b * 2 + 1]) / 2);
            }
            out.close();
            sticker.outline = out;
            return out;
        }
        return sticker == null ? null : sticker.outline;
    }

    /**
     * Places the cached outline at hintFit in face coordinates: scaled by size() times the fitted
     * scale and moved to the fitted centre. Returns false while no fit or outline exists.
     */
    private boolean hintOutline() {
        Path outline = hintFit == null ? null : outlineOf(hintSticker);
        if (outline == null) {
            return false;
        }
        float scale = size() * hintFit[2];
        outlineMatrix.setScale(scale, scale);
        outlineMatrix.postTranslate(hintFit[0], hintFit[1]);
        outline.transform(outlineMatrix, outlinePath);
        return true;
    }

    /**
     * Smoothstep of v between from and to, clamped: ease(0.635, 0.45, 0.82) = 0.5.
     */
    private static float ease(float v, float from, float to) {
        float t = Utilities.clamp01((v - from) / (to - from));
        return t * t * (3f - 2f * t);
    }

    // [0] - curl of the demo, [1] - its lift, [2] - the press
    private float[] hintPose(float t) {
        // The curl rises from 0.45 to 0.82 s and falls from 1.3 to 1.72 s.
        hintPose[0] = 0.9f * (ease(t, 0.45f, 0.82f) - ease(t, 1.3f, 1.72f));
        // Lift rises from 0.6 to 0.92 s and falls from 1.18 to 1.46 s; a sine bump of 0.035 rides
        // on top between 0.92 and 1.18 s.
        hintPose[1] = ease(t, 0.6f, 0.92f) - ease(t, 1.18f, 1.46f)
                + (float) Math.sin(Utilities.clamp01((t - 0.92f) / 0.26f) * Math.PI) * 0.035f;
        // A short press pulse from 1.58 to 1.92 s, peaking at 1.7 s.
        hintPose[2] = ease(t, 1.58f, 1.7f) - ease(t, 1.7f, 1.92f);
        return hintPose;
    }

    // The top-left fully visible grid gift that can go on the card
    private Sticker hintCandidate() {
        // The current hint sticker is kept while it stays valid, so the hint doesn't jump to
        // another tile when the list scrolls slightly.
        if (hintSticker != null && hintSticker.state == 0) {
            WalletGiftCell cell = cell(hintSticker);
            if (cell != null && fullyShown(cell) && allowed(hintSticker)) {
                return hintSticker;
            }
        }
        Sticker best = null;
        float bestTop = 0;
        float bestLeft = 0;
        for (WalletGiftCell cell : cells) {
            Sticker sticker = stickers.get(cell.nft.address);
            if (sticker != null && sticker.state == 0 && allowed(sticker) && cell.isAttachedToWindow() && fullyShown(cell)) {
                RectF tile = tile(sticker);
                if (tile == null) {
                    continue;
                }
                // Rows within 1 px of each other count as the same row, and within a row the
                // leftmost tile wins.
                if (best == null || tile.top < bestTop - 1 || Math.abs(tile.top - bestTop) <= 1 && tile.left < bestLeft) {
                    best = sticker;
                    bestTop = tile.top;
                    bestLeft = tile.left;
                }
            }
        }
        return best;
    }

    /**
     * Ends the hint for good by setting the global flag; the tick then hides the demo and the
     * outline.
     */
    private void dismissHint() {
        hintWanted = false;
        hintDragOn = false;
        hintOn = false;
        if (hintView != null && hintView.shown()) {
            hintView.hide();
        }
        if (!readOnly) {
            MessagesController.getGlobalMainSettings().edit().putBoolean("walletcardstickerhint", true).apply();
        }
        wake();
    }

    // Finds a free place on the card face; returns {x, y, scale} or null
    private float[] fitting(Sticker sticker, float targetX, float targetY, boolean free) {
        // With free false the target is taken as it is at the current user scale, for drops where
        // the finger chose the spot.
        if (!free) {
            sticker.perched = false;
            return new float[]{targetX, targetY, sticker.user.target};
        }
        ArrayList<RectF> brush = obstacles();
        // Stickers are never fitted smaller than dp(32) wide, so a spot that only allows less is
        // skipped.
        float minScale = dp(32) / size();
        float current = sticker.user.target;
        sticker.perched = false;
        ArrayList<Sticker> others = new ArrayList<>();
        for (Sticker other : stickers.values()) {
            if (other != sticker && other.onCard()) {
                others.add(other);
            }
        }
        // Without a target the search is guided toward the spot at 0.6 of the width and 0.68 of
        // the height.
        boolean wanted = !Float.isNaN(targetX) && !Float.isNaN(targetY);
        if (!wanted && sticker == hintSticker && hintFit != null && others.isEmpty()) {
            return hintFit.clone();
        }
        if (!wanted) {
            targetX = width * 0.6f;
            targetY = height * 0.68f;
        }
        // The seed mixes the key, the number of other stickers and the time in 0.4 s buckets, so
        // two tosses in the same bucket with the same count get the same noise.
        Random rnd = new Random(sticker.key.hashCode() * 7919L + others.size() * 31L
                + System.nanoTime() / 400_000_000L);
        float gain = rnd.nextFloat() * 0.04f + 0.05f;
        float px = width * ((rnd.nextFloat() - 0.5f) * 0.08f + 0.5f);
        float py = height * ((rnd.nextFloat() - 0.5f) * 0.08f + 0.55f);
        // The search keeps half the minimum size, dp(16), from the face edges.
        float p = size() * minScale * 0.5f;
        float bestScore = -Float.MAX_VALUE;
        float[] best = null;
        // Tests every point on a dp(5) grid. Each point's largest scale is limited by the current
        // scale, reduced by gain for each other sticker (at most down to 0.74 times), by the
        // distance to the edges, by the card's printed fields and by the other stickers. With two
        // others and gain 0.07 the first limit is 0.86 times the current scale.
        for (float yy = p; yy <= height - p; yy += dp(5)) {
            for (float xx = p; xx <= width - p; xx += dp(5)) {
                float edge = Math.min(Math.min(xx, width - xx), Math.min(yy, height - yy));
                float ceiling = Math.min(Math.max(0.74f, 1f - others.size() * gain) * current, edge / (size() * 0.5f));
                float keep = Float.MAX_VALUE;
                for (int a = 0, N = brush.size(); a < N; a++) {
                    keep = Math.min(keep, distanceTo(brush.get(a), xx, yy));
                }
                ceiling = Math.min(ceiling, keep / (size() * 0.44f));
                for (int a = 0, N = others.size(); a < N; a++) {
                    Sticker other = others.get(a);
                    ceiling = Math.min(ceiling, Utilities.dist(xx, yy, other.x.target, other.y.target) / (size() * 0.29f) - other.user.target);
                }
                // Near an edge the fit is shrunk by up to 10%, leaving a dp(14) margin before the
                // full size returns.
                float fit = ceiling * (Utilities.clamp01((edge - size() * 0.5f * ceiling) / dp(14)) * 0.1f + 0.9f);
                if (fit < minScale) {
                    continue;
                }
                float score;
                // Alone on the card, a sticker prefers the default spot, pulled 20% toward any
                // target, and large sizes.
                if (others.isEmpty()) {
                    score = Utilities.dist(xx, yy, width * 0.6f + (targetX - width * 0.6f) * 0.2f,
                            height * 0.68f + (targetY - height * 0.68f) * 0.2f) * -0.45f
                            + 1.1f * fit * size()
                            + rnd.nextFloat() * dp(5);
                } else {
                    // sx, sy and ss build the area-weighted centre of all stickers including this
                    // candidate; the score pulls that centre toward a random point near the
                    // middle, so the layout stays balanced.
                    float sx = xx * fit * fit;
                    float sy = yy * fit * fit;
                    float ss = fit * fit;
                    float nearest = Float.MAX_VALUE;
                    float stacked = 0;
                    for (int a = 0, N = others.size(); a < N; a++) {
                        Sticker other = others.get(a);
                        nearest = Math.min(nearest, Utilities.dist(xx, yy, other.x.target, other.y.target)
                                - size() * 0.4f * (other.user.target + fit));
                        float weight = other.user.target * other.user.target;
                        sy += other.y.target * weight;
                        ss += weight;
                        stacked += Math.max(0, 1 - Math.abs(other.x.target - xx) / (size() * 0.12f))
                                + Math.max(0, 1 - Math.abs(other.y.target - yy) / (size() * 0.12f));
                        sx += other.x.target * weight;
                    }
                    // The score rewards spacing up to 0.3 sizes, punishes overlap 2.5 times as
                    // strongly, and favours a larger fit and a margin from fields and edges. It
                    // penalises lining up within 0.12 sizes of another sticker, adds random noise,
                    // and prefers the target when one is given.
                    score = (nearest < 0 ? nearest * 2.5f : Math.min(nearest, size() * 0.3f)) * 1.2f
                            + fit * 0.9f * size()
                            + Math.min(Math.min(edge, keep), size()) * 0.2f
                            - Utilities.dist(sx / ss, sy / ss, px, py) * 0.35f
                            - stacked * size() * 0.08f
                            - Utilities.dist(xx, yy, width * 0.5f, height * 0.55f) * 0.04f
                            + rnd.nextFloat() * dp(10)
                            - (wanted ? Utilities.dist(xx, yy, targetX, targetY) * 0.04f : 0);
                }
                if (score > bestScore) {
                    best = new float[]{xx, yy, fit};
                    bestScore = score;
                }
            }
        }
        return best;
    }

    /**
     * Distance from the point to the nearest point of the rectangle; 0 inside it.
     */
    private static float distanceTo(RectF ink, float x, float y) {
        return Utilities.dist(x, y, Math.max(ink.left, Math.min(ink.right, x)), Math.max(ink.top, Math.min(ink.bottom, y)));
    }

    /**
     * Reads "q" from a saved record; a null or unparsable record counts as false.
     */
    private static boolean perched(String record) {
        if (record == null) {
            return false;
        }
        try {
            return new JSONObject(record).optBoolean("q");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Server coordinates are percentages of the face. Because size() is 23.1% of the width, w /
     * 23.1 is the user scale: w = 23.1 gives 1. The sticker is set straight into CARD with every
     * spring at rest.
     */
    private void putOnCard(Sticker sticker, TL_stories.MediaAreaCoordinates coordinates, boolean perched) {
        sticker.user.set((float) (coordinates.w / 23.1f));
        sticker.rotation.set(angle((float) coordinates.rotation));
        sticker.perched = perched;
        sticker.x.set((float) coordinates.x / 100f * width);
        sticker.y.set((float) coordinates.y / 100f * height);
        sticker.scale.set(1f);
        sticker.lift.set(0f);
        sticker.curl.set(0f);
        sticker.arcX.set(0);
        sticker.arcY.set(0);
        sticker.press.set(0);
        sticker.state = 2;
        sticker.z = ++z;
        sticker.border.set(1f);
        if (sticker.added == 0) {
            sticker.added = ++addedCounter;
        }
        // The colouring sticker shows its backdrop at once, with no reveal animation.
        if (sticker.key.equals(styleKey)) {
            shownStyle = sticker;
            oldStyle = sticker;
            reveal = 1f;
            applyStyle();
        }
    }

    /**
     * Runs once per sticker. When a server card is known, it alone decides the placement and the
     * stored record supplies only "q". Otherwise the stored JSON holds x and y as fractions of the
     * face plus rotation, scale and "q"; a broken record leaves the sticker in the grid.
     */
    private void restore(Sticker sticker) {
        if (sticker.restored) {
            return;
        }
        sticker.restored = true;
        String record = readOnly ? null : prefs.getString(sticker.key, null);
        if (serverCard != null) {
            TL_wallet.cardSticker saved = serverSticker(sticker.key);
            if (saved != null) {
                putOnCard(sticker, saved.coordinates, perched(record));
            }
        } else if (record != null) {
            try {
                JSONObject object = new JSONObject(record);
                sticker.user.set((float) object.optDouble("s", 1.0));
                sticker.rotation.set((float) object.optDouble("r", 0.0));
                sticker.perched = object.optBoolean("q");
                float x = (float) object.getDouble("x") * width;
                float y = (float) object.getDouble("y") * height;
                float scale = sticker.user.target;
                sticker.x.set(x);
                sticker.y.set(y);
                sticker.user.set(scale);
                sticker.state = 2;
                sticker.z = ++z;
                sticker.border.set(1f);
                if (sticker.added == 0) {
                    sticker.added = ++addedCounter;
                }
                if (sticker.key.equals(styleKey)) {
                    shownStyle = sticker;
                    oldStyle = sticker;
                    reveal = 1f;
                    applyStyle();
                }
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Begins a reveal from the current style to this sticker's style, or to no style. A null
     * sticker keeps the previous circle centre, and the tick then advances reveal.
     */
    private void startReveal(Sticker sticker, boolean fade) {
        oldStyle = shownStyle;
        shownStyle = sticker;
        reveal = 0f;
        fadeReveal = fade;
        if (sticker != null) {
            revealX = sticker.x.target / width;
            revealY = sticker.y.target / height;
        }
        wake();
    }

    /**
     * Draws the old pattern under the new one until the reveal ends. In circle mode the radius
     * grows to 1.2 face widths with a quartic ease-out; in fade mode the two alphas cross.
     */
    private void drawPatterns(Canvas canvas) {
        if (width <= 0) {
            return;
        }
        float t = fadeReveal ? ease(reveal, 0, 1) : 1f - (float) Math.pow(1 - reveal, 4f);
        // Radius of the reveal circle, or -1 when the pattern cross-fades instead
        float blast = !fadeReveal && t < 1 ? width * 1.2f * t : -1f;
        Sticker old = oldStyle;
        if (old != null && t < 1) {
            drawPattern(canvas, old, fadeReveal ? 1f - t : 1f, blast, true);
        }
        Sticker shown = shownStyle;
        if (shown != null) {
            drawPattern(canvas, shown, fadeReveal ? t : 1f, blast, false);
        }
    }

    /**
     * Draws the tinted pattern icons over the face, skipping the QR button, and clips the incoming
     * pattern to the reveal circle.
     */
    private void drawPattern(Canvas canvas, Sticker sticker, float amount, float blast, boolean retiring) {
        Bitmap bitmap = sticker.pattern.getBitmap();
        if (bitmap == null || sticker.backdrop == null) {
            return;
        }
        canvas.save();
        WalletCardGeometry.setFacePath(path, width, height);
        canvas.clipPath(path);
        card.getQrButtonPath(path, width, height);
        canvas.clipPath(path, Region.Op.DIFFERENCE);
        if (blast >= 0 && !retiring) {
            path.rewind();
            path.addCircle(revealX * width, revealY * height, blast, Path.Direction.CW);
            canvas.clipPath(path);
        }
        // The backdrop's pattern colour is forced opaque and used as a SRC_IN tint on the icon.
        paint.setColorFilter(new PorterDuffColorFilter(sticker.backdrop.pattern_color | 0xFF000000, PorterDuff.Mode.SRC_IN));
        // The pattern grid is laid out on a 336x205 card
        float K = width / 336f;
        float Q = height / 205f;
        int column = 0;
        // Columns sit every 33 units and rows every 37, with every other column shifted down 18
        // units.
        for (int x = 16; x < 336; x += 33, column++) {
            for (int y = column % 2 * 18 + 16; y < 205; y += 37) {
                float cx = x * K;
                float cy = y * Q;
                float size = 12 * K;
                // Icons fade out within 48 units of an edge: at x = 16 the smoothstep of 1/3 is
                // 0.26, so alpha is 0.15 × 0.26 ≈ 0.039.
                float safe = Utilities.clamp01(Math.min(Math.min(x, 336 - x), Math.min(y, 205 - y)) / 48f);
                float alpha = 0.15f * amount * (safe * safe * (3f - 2f * safe));
                if (blast >= 0) {
                    // wave runs from 0 to 1 over the dp(120) just inside the circle's edge: new
                    // icons pop up with a small overshoot while old ones shrink and fade.
                    float wave = Utilities.clamp01((blast - Utilities.dist(cx, cy, revealX * width, revealY * height)) / dp(120));
                    if (retiring) {
                        size *= 1f - 0.8f * wave;
                        alpha *= 1f - Utilities.clamp01(wave * 1.6f);
                    } else {
                        size *= ((float) Math.sin(wave * Math.PI) * 0.28f + wave) * 0.8f + 0.2f;
                        alpha *= Utilities.clamp01(wave * 1.6f);
                    }
                }
                paint.setAlpha((int) (255 * alpha));
                rect.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
                canvas.drawBitmap(bitmap, null, rect, paint);
            }
        }
        paint.setColorFilter(null);
        paint.setAlpha(255);
        canvas.restore();
    }

    /**
     * Puts the sticker back in GRID at rest and frees its cell from any running scale animation.
     */
    private void back(Sticker sticker) {
        sticker.state = 0;
        sticker.added = 0;
        sticker.scale.set(1f);
        sticker.user.set(1f);
        sticker.rotation.set(0f);
        sticker.border.set(0f);
        sticker.lift.set(0);
        sticker.curl.set(0);
        WalletGiftCell cell0 = cell(sticker);
        if (cell0 != null) {
            cell0.animate().cancel();
            cell0.setScaleX(1f);
            cell0.setScaleY(1f);
        }
    }

    /**
     * Curls with the sticker's own rotation and curl direction; the last two arguments are the
     * edge position T and the roll-limit strength.
     */
    private void drawCurl(Canvas canvas, Sticker sticker, Bitmap bitmap, float cx, float cy, float px, float T, float strength) {
        drawCurl(canvas, bitmap, cx, cy, px, T, strength, sticker.rotation.value, sticker.curlX, sticker.curlY);
    }

    // Draws the bitmap as a mesh peeled back along (directionX, directionY) from the edge at T
    private void drawCurl(Canvas canvas, Bitmap bitmap, float cx, float cy, float px, float T, float strength,
                          float angle, float directionX, float directionY) {
        // edge is where the peel line crosses the art along the curl direction: T = 0 puts it at
        // the back edge and T = 1 at the front edge, beyond which nothing curls.
        float edge = -px / 2 + px * T;
        float radius = px * 0.3f;
        float camera = px * 3.2f;
        float limit = 0.72f * strength;
        float arcLength = radius * limit;
        final int N = MESH;
        float cos = (float) Math.cos(Math.toRadians(angle));
        float sin = (float) Math.sin(Math.toRadians(angle));
        int k = 0;
        for (int row = 0; row <= N; row++) {
            for (int column = 0; column <= N; column++) {
                float sx = (column / (float) N - 0.5f) * px;
                float sy = (row / (float) N - 0.5f) * px;
                float rx = sx * cos - sy * sin;
                float ry = sx * sin + sy * cos;
                // u is measured along the curl direction and v across it, after the bitmap is
                // rotated by angle.
                float u = rx * directionX + ry * directionY;
                float v = -rx * directionY + ry * directionX;
                float distance = edge - u;
                float lift = 0;
                float shade = 1f;
                // Points past the edge roll around a cylinder of radius 0.3 px up to limit
                // radians, then continue flat; they are raised by lift, brought closer by the
                // perspective, and darkened down to 0.62 when fully turned.
                if (distance > 0) {
                    // Rolls around a cylinder, then continues flat
                    float tilt = Math.min(limit, distance / radius);
                    float rest = Math.max(0, distance - arcLength);
                    u = edge - (float) Math.sin(tilt) * radius - (float) Math.cos(tilt) * rest;
                    lift = (1 - (float) Math.cos(tilt)) * radius + rest * (float) Math.sin(tilt);
                    shade = (float) Math.cos(tilt) * 0.38f + 0.62f;
                }
                float perspective = camera / (camera - lift);
                mesh[k * 2] = cx + (u * directionX - v * directionY) * perspective;
                mesh[k * 2 + 1] = cy + (u * directionY + v * directionX) * perspective - lift * 0.15f;
                int color = (int) (255 * shade);
                meshColors[k] = Color.rgb(color, color, color);
                k++;
            }
        }
        // The vertex colours multiply the bitmap, so rolled parts look shaded.
        canvas.drawBitmapMesh(bitmap, N, N, mesh, 0, meshColors, 0, paint);
    }

    /**
     * True while this view owns the gesture, so the host can hold back its own gesture handling.
     */
    public boolean isInteracting() {
        return ownsTouch;
    }

    /**
     * Draws the dashed target outline for the hint. The dashes march at dp(18) per second, and a
     * wide dark stroke under a thin white one keeps them visible on any backdrop.
     */
    private void drawHintOutline(Canvas canvas) {
        float show = Utilities.clamp01(outlineShow.value);
        if (show < 0.01f || !hintOutline()) {
            return;
        }
        outlineFill.setAlpha((int) (22 * show));
        canvas.drawPath(outlinePath, outlineFill);
        float on = dp(6);
        float off = dp(4.5f);
        float period = on + off;
        // Marching dashes
        outlinePaint.setPathEffect(new DashPathEffect(new float[]{on, off}, period - hintClock * dp(18) % period));
        outlinePaint.setStrokeWidth(dp(3.2f));
        outlinePaint.setColor(Color.argb((int) (40 * show), 0, 18, 48));
        canvas.drawPath(outlinePath, outlinePaint);
        outlinePaint.setStrokeWidth(dp(1.8f));
        outlinePaint.setColor(Color.argb((int) (180 * show), 255, 255, 255));
        canvas.drawPath(outlinePath, outlinePaint);
    }

    /**
     * True while the demo pose is visibly away from rest; the cell is only switched to demo mode
     * then.
     */
    private boolean posed() {
        float[] pose = hintPose(hintClock % HINT_LOOP);
        return Math.max(pose[0], Math.max(pose[1], pose[2])) * Utilities.clamp01(hintDemo.value) >= 0.003f;
    }

    /**
     * Stores the server card. The on-screen state is left alone while local edits are pending, a
     * request is in flight or a gesture is owned, since sendCard or the end of the gesture
     * reconciles later. Otherwise stickers move to the server's placements, stickers the server
     * lacks go home, stacking follows the server's list, and a style change is revealed.
     */
    private void applyCard(TL_wallet.card updated) {
        serverCard = updated;
        serverSignature = signature(updated);
        if (dirty || syncRequestId != 0 || ownsTouch) {
            return;
        }
        String bg = updated.bg_nft_item == null ? null : updated.bg_nft_item.address;
        boolean sameStyle = TextUtils.equals(bg, styleKey);
        if (!sameStyle) {
            styleKey = bg;
            pendingStyle = null;
        }
        if (updated.stickers != null) {
            for (int a = 0, N = updated.stickers.size(); a < N; a++) {
                TL_wallet.nftItem nft = updated.stickers.get(a).nft;
                if (nft != null && nft.gift != null) {
                    // Only gifts get a Sticker, since the constructor reads nft.gift.
                    ensure(nft);
                }
            }
        }
        if (readOnly) {
            // A read-only card shows its style at once, with no reveal.
            Sticker style = updated.bg_nft_item != null && updated.bg_nft_item.gift != null ? ensure(updated.bg_nft_item) : null;
            oldStyle = style;
            shownStyle = style;
            reveal = 1f;
            applyStyle();
            wake();
            return;
        }
        if (!geometry()) {
            wake();
            return;
        }
        applying = true;
        for (Sticker sticker : ordered()) {
            // Unrestored stickers still wait for restore(), and stickers in the middle of a drag,
            // trip home or trash animation are left to finish.
            if (!sticker.restored || sticker.state == 3 || sticker.state == 4 || sticker.state == 5) {
                continue;
            }
            TL_wallet.cardSticker saved = serverSticker(sticker.key);
            if (saved != null) {
                // Compares both sides as two-decimal strings, so rounding noise does not cause a
                // jump.
                if (!sticker.onCard() || !coordinates(sticker).equals(format(saved.coordinates))) {
                    putOnCard(sticker, saved.coordinates, sticker.perched);
                }
            } else if (sticker.onCard()) {
                home(sticker);
            }
        }
        // Stacking order follows the server's list
        if (updated.stickers != null) {
            for (int a = 0, N = updated.stickers.size(); a < N; a++) {
                TL_wallet.nftItem nft = updated.stickers.get(a).nft;
                Sticker sticker = nft == null ? null : stickers.get(nft.address);
                if (sticker != null && sticker.state == 2) {
                    sticker.z = ++z;
                }
            }
        }
        if (!sameStyle) {
            // A sticker already on the card reveals its colour with the circle; otherwise the
            // colour cross-fades.
            String shown = styleKey;
            Sticker proposer = shown == null ? null : stickers.get(shown);
            if (proposer != null && proposer.onCard()) {
                startReveal(proposer, false);
            } else {
                startReveal(null, true);
            }
        }
        applying = false;
        save();
        wake();
    }

    /**
     * Packs the from and to palettes, the reveal centre, the eased progress and the mode flag into
     * the first ten slots, and lets putBackdrop fill the two backdrop slots. The card receives all
     * eighteen values.
     */
    private void applyStyle() {
        float[] from = WalletGiftPalette.of(oldStyle == null ? null : oldStyle.backdrop);
        float[] to = WalletGiftPalette.of(shownStyle == null ? null : shownStyle.backdrop);
        // Same easing as drawPatterns, so colours and pattern change together.
        float progress = fadeReveal ? ease(reveal, 0f, 1f) : 1f - (float) Math.pow(1f - reveal, 4f);
        float[] values = new float[18];
        System.arraycopy(new float[]{
                from[0], from[1], from[2], to[0], to[1], to[2],
                revealX, revealY, progress, fadeReveal ? 1f : 0f}, 0, values, 0, 10);
        WalletGiftPalette.putBackdrop(values, 0, oldStyle == null ? null : oldStyle.backdrop);
        WalletGiftPalette.putBackdrop(values, 1, shownStyle == null ? null : shownStyle.backdrop);
        card.setStickerStyle(values);
    }

    /**
     * Uses the cached full user when it exists; otherwise fetches it and applies the card on the
     * UI thread unless disposed. A user without a card gets an empty one, so restore follows the
     * server rather than local records.
     */
    private void loadCard() {
        final int account = fragment.getCurrentAccount();
        MessagesController messages = MessagesController.getInstance(account);
        long clientUserId = UserConfig.getInstance(account).getClientUserId();
        TLRPC.UserFull full = messages.getUserFull(clientUserId);
        if (full != null) {
            TL_wallet.card card = full.wallet_card;
            applyCard(card == null ? new TL_wallet.card() : card);
            return;
        }
        messages.loadFullUser(messages.getUser(clientUserId), 0, true, value -> {
            AndroidUtilities.runOnUIThread(() -> {
                if (!disposed && value != null) {
                    TL_wallet.card card = value.wallet_card;
                    applyCard(card == null ? new TL_wallet.card() : card);
                }
            });
        });
    }

    /**
     * This view's coordinates to face coordinates through the inverse matrix; returns a new array.
     */
    private float[] local(float x, float y) {
        float[] point = new float[]{x, y};
        inverse.mapPoints(point);
        return point;
    }

    /**
     * Face coordinates to this view's coordinates; returns a new array.
     */
    private float[] root(float x, float y) {
        float[] point = new float[]{x, y};
        face.mapPoints(point);
        return point;
    }

    /**
     * Gives up a pending grid press without claiming the gesture and releases the velocity
     * tracker.
     */
    private void abandon() {
        pending = false;
        removeCallbacks(pickUp);
        removeCallbacks(longPress);
        touched = null;
        if (velocity != null) {
            velocity.recycle();
            velocity = null;
        }
        wake();
    }

    /**
     * Only gifts can become stickers, be tossed or start the hint.
     */
    private boolean allowed(Sticker sticker) {
        return sticker != null && sticker.nft != null && sticker.nft.gift != null;
    }

    /**
     * Share of the tile width taken by the art image, scaled by 288/268. Falls back to 0.77 until
     * the cell is laid out.
     */
    private float artShare(Sticker sticker) {
        WalletGiftCell cell = cell(sticker);
        if (cell != null && cell.getWidth() > 0 && cell.imageView.getWidth() > 0) {
            return (float) cell.imageView.getWidth() / cell.getWidth() * 288f / 268f;
        }
        return 0.77f;
    }

    /**
     * Writes every card sticker as face-relative JSON and removes the records of stickers that are
     * off the card. A sticker still in FLIGHT is saved at its target; a dragged one is removed
     * until it lands.
     */
    private void save() {
        if (readOnly || width <= 0 || height <= 0) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        for (Sticker sticker : stickers.values()) {
            if (sticker.onCard()) {
                try {
                    JSONObject record = new JSONObject();
                    // Relative to the card face
                    record.put("x", sticker.x.target / width);
                    record.put("y", sticker.y.target / height);
                    record.put("r", sticker.rotation.target);
                    record.put("s", sticker.user.target);
                    record.put("q", sticker.perched);
                    editor.putString(sticker.key, record.toString());
                } catch (Exception ignore) {
                }
            } else {
                editor.remove(sticker.key);
            }
        }
        if (styleKey == null) {
            editor.remove("style");
        } else {
            editor.putString("style", styleKey);
        }
        editor.apply();
    }

    /**
     * Debounces syncing: every change restarts a 1.5 s wait before sendCard.
     */
    private void changed() {
        if (!readOnly && !applying) {
            dirty = true;
            AndroidUtilities.cancelRunOnUIThread(sendCard);
            AndroidUtilities.runOnUIThread(sendCard, 1500);
        }
    }

    /**
     * Takes over a pending grid gesture: cancels the child cell's touch and stops the parent from
     * intercepting.
     */
    private void claim() {
        pending = false;
        ownsTouch = true;
        removeCallbacks(pickUp);
        host.cancelChildTouches();
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    /**
     * Removes the colour with a cross-fade, stores the change and queues a sync.
     */
    private void clearStyle() {
        pendingStyle = null;
        styleKey = null;
        startReveal(null, true);
        save();
        changed();
    }

    private void sendCard() {
        // While a request is in flight nothing is sent; its reply sends again if edits happened
        // meanwhile.
        if (!dirty || syncRequestId != 0) {
            return;
        }
        // Wait for the gesture to end and the card to be laid out
        if (!disposed && (ownsTouch || !geometry())) {
            AndroidUtilities.runOnUIThread(sendCard, 1000);
            return;
        }
        String local = localSignature();
        if (local.equals(serverSignature)) {
            dirty = false;
            return;
        }
        TL_wallet.setCardStickers request = new TL_wallet.setCardStickers();
        // Stickers are listed back to front, so the server keeps the stacking order; the
        // background is sent only for a colour-capable style sticker.
        for (Sticker sticker : ordered()) {
            if (!sticker.onCard()) {
                continue;
            }
            TL_wallet.inputWalletCardSticker input = new TL_wallet.inputWalletCardSticker();
            input.nft_address = sticker.key;
            input.coordinates = toCoordinates(sticker);
            request.stickers.add(input);
            if (sticker.key.equals(styleKey) && colorAllowed(sticker)) {
                request.bg_nft_address = sticker.key;
            }
        }
        dirty = false;
        final int account = fragment.getCurrentAccount();
        final TL_wallet.card previous = serverCard;
        // Optimistically store the local card; restored from the previous one on failure
        updateUserFull(account, localCard(request));
        // Replies arrive on the UI thread. On success, edits made meanwhile are sent again with
        // the reply as the new baseline; otherwise the reply is applied.
        syncRequestId = ConnectionsManager.getInstance(account).sendRequestTyped(request, AndroidUtilities::runOnUIThread, (response, error) -> {
            syncRequestId = 0;
            if (response != null) {
                updateUserFull(account, response);
                if (disposed) {
                    return;
                }
                if (dirty) {
                    serverCard = response;
                    serverSignature = signature(response);
                    sendCard();
                } else {
                    applyCard(response);
                }
            } else {
                // On failure the cache returns to the previous card, the error is shown, and the
                // local edits are dropped by reapplying the server card.
                if (previous != null) {
                    updateUserFull(account, previous);
                }
                if (disposed) {
                    return;
                }
                if (error != null) {
                    BulletinFactory.of(fragment).showForError(error);
                }
                dirty = false;
                if (serverCard != null) {
                    applyCard(serverCard);
                }
            }
        });
    }

    /**
     * Builds the card the server is expected to return, from the request and the known nft items,
     * keeping address and balance from the server card.
     */
    private TL_wallet.card localCard(TL_wallet.setCardStickers request) {
        TL_wallet.card local = new TL_wallet.card();
        if (serverCard != null) {
            local.address = serverCard.address;
            local.balance = serverCard.balance;
        }
        for (int a = 0, N = request.stickers.size(); a < N; a++) {
            TL_wallet.inputWalletCardSticker input = request.stickers.get(a);
            Sticker sticker = stickers.get(input.nft_address);
            if (sticker != null && sticker.nft != null) {
                TL_wallet.cardSticker cardSticker = new TL_wallet.cardSticker();
                cardSticker.nft = sticker.nft;
                cardSticker.coordinates = input.coordinates;
                local.stickers.add(cardSticker);
                if (input.nft_address.equals(request.bg_nft_address)) {
                    local.bg_nft_item = sticker.nft;
                }
            }
        }
        return local;
    }

    /**
     * Uses the same format as signature(), so equal strings mean the server already has this
     * layout; when no colour-capable style exists, both sides read "bg:null".
     */
    private String localSignature() {
        StringBuilder builder = new StringBuilder();
        String bg = null;
        for (Sticker sticker : ordered()) {
            if (sticker.onCard()) {
                builder.append(sticker.key).append(':').append(coordinates(sticker)).append(';');
                if (sticker.key.equals(styleKey) && colorAllowed(sticker)) {
                    bg = sticker.key;
                }
            }
        }
        return builder.append("bg:").append(bg).toString();
    }

    /**
     * Lists each sticker with its two-decimal coordinates in server order, then the background
     * address.
     */
    private static String signature(TL_wallet.card card) {
        StringBuilder builder = new StringBuilder();
        if (card.stickers != null) {
            for (int a = 0, N = card.stickers.size(); a < N; a++) {
                TL_wallet.cardSticker sticker = card.stickers.get(a);
                if (sticker.nft != null) {
                    builder.append(sticker.nft.address).append(':').append(format(sticker.coordinates)).append(';');
                }
            }
        }
        return builder.append("bg:").append(card.bg_nft_item == null ? null : card.bg_nft_item.address).toString();
    }

    /**
     * Linear search of the server card's stickers by address; null when there is no card or no
     * match.
     */
    private TL_wallet.cardSticker serverSticker(String key) {
        if (serverCard != null && serverCard.stickers != null) {
            for (int a = 0, N = serverCard.stickers.size(); a < N; a++) {
                TL_wallet.cardSticker sticker = serverCard.stickers.get(a);
                if (sticker.nft != null && key.equals(sticker.nft.address)) {
                    return sticker;
                }
            }
        }
        return null;
    }

    /**
     * Sticker width at user scale 1, in face pixels.
     */
    private float size() {
        return width * SHARE;
    }

    /**
     * Updates the cached full user and its stored copy, but only when the full user is already
     * cached.
     */
    private static void updateUserFull(int account, TL_wallet.card card) {
        long clientUserId = UserConfig.getInstance(account).getClientUserId();
        TLRPC.UserFull user = MessagesController.getInstance(account).getUserFull(clientUserId);
        if (user != null) {
            user.wallet_card = card;
            MessagesStorage.getInstance(account).updateUserInfo(user, false);
        }
    }

    /**
     * Two decimals in the US locale, so results compare equal whatever the device locale; rotation
     * is taken mod 360.
     */
    private static String format(TL_stories.MediaAreaCoordinates coordinates) {
        if (coordinates == null) {
            return "";
        }
        return String.format(Locale.US, "%.2f,%.2f,%.2f,%.2f", coordinates.x, coordinates.y, coordinates.w, coordinates.rotation % 360.0);
    }

    /**
     * Converts the target pose to server coordinates as percentages of the face, rounded to two
     * decimals. On a 336 px face a sticker at user scale 1 is 77.6 px wide, giving w = 23.1.
     * Rotation becomes 0 to 360: −30 becomes 330.
     */
    private TL_stories.MediaAreaCoordinates toCoordinates(Sticker sticker) {
        TL_stories.MediaAreaCoordinates coordinates = new TL_stories.TL_mediaAreaCoordinates();
        float size = size() * sticker.user.target;
        coordinates.x = round(sticker.x.target / width * 100f);
        coordinates.y = round(sticker.y.target / height * 100f);
        coordinates.w = round(size / width * 100f);
        coordinates.h = round(size / height * 100f);
        float rotation = sticker.rotation.target % 360f;
        coordinates.rotation = round(rotation < 0 ? rotation + 360f : rotation);
        return coordinates;
    }

    /**
     * Rounds to two decimals: 12.345 becomes about 12.35.
     */
    private static double round(float value) {
        return Math.round(value * 100f) / 100.0;
    }

    /**
     * Grows each printed field of the card by 1.2% of the width so stickers keep a gap; the field
     * at index 2 also extends 3.5% further left. The rectangles are changed in place.
     */
    private ArrayList<RectF> obstacles() {
        ArrayList<RectF> obstacles = card.getStickerObstacles();
        float inset = width * 0.012f;
        for (int a = 0, N = obstacles.size(); a < N; a++) {
            obstacles.get(a).inset(-inset, -inset);
        }
        obstacles.get(2).left -= width * 0.035f;
        return obstacles;
    }

    /**
     * A new list sorted by z from back to front; the map itself stays in insertion order.
     */
    private ArrayList<Sticker> ordered() {
        ArrayList<Sticker> list = new ArrayList<>(stickers.values());
        list.sort(Comparator.comparingLong(sticker -> sticker.z));
        return list;
    }

    /**
     * Creates a Sticker the first time an address is seen and always refreshes its nft. A new
     * Sticker reads nft.gift, so callers pass gifts.
     */
    private Sticker ensure(TL_wallet.nftItem nft) {
        Sticker sticker = stickers.get(nft.address);
        if (sticker == null) {
            sticker = new Sticker(nft);
            stickers.put(nft.address, sticker);
        }
        sticker.nft = nft;
        return sticker;
    }

    // Sends the oldest stickers home once the card holds too many
    private void evictOverLimit(Sticker sticker) {
        // Counts only the other stickers on the card. Once they are at the limit, the oldest
        // others.size() − 9 are sent home, animated if the card is visible and at once if not.
        ArrayList<Sticker> others = new ArrayList<>();
        for (Sticker other : stickers.values()) {
            if (other != sticker && other.onCard()) {
                others.add(other);
            }
        }
        if (others.size() < MAX_CARD_STICKERS) {
            return;
        }
        others.sort(Comparator.comparingLong(other -> other.added));
        for (int a = 0; a <= others.size() - MAX_CARD_STICKERS; a++) {
            Sticker other = others.get(a);
            if (host.isCardShown()) {
                home(other);
            } else {
                snapHome(other);
            }
        }
        changed();
    }

    /**
     * Ends an owned gesture. A cancelled drag goes back to its start; a drop on the bin trashes; a
     * drop on the card stays there; a flick is projected ahead; anything else goes home. A tap
     * opens the gift from the grid or selects and animates a card sticker. Afterwards all gesture
     * state is reset, saved and synced if something changed.
     */
    private void finishTouch(boolean cancel, float vx, float vy) {
        getParent().requestDisallowInterceptTouchEvent(false);
        removeCallbacks(longPress);
        removeCallbacks(pickUp);
        releaseVelocityY = vy;
        if (dragging) {
            host.onDragFinished();
        }
        if (touched != null) {
            WalletGiftCell cell = cell(touched);
            if (cell != null) {
                cell.animate().scaleX(1f).scaleY(1f).setDuration(220).start();
            }
            if (dragging) {
                // A cancelled drag of a card sticker flies back to its original pose on the face
                // without the toss effects.
                if (cancel && originalState == 2) {
                    float[] origin = local(touched.x.value, touched.y.value);
                    touched.user.to(originalScale);
                    touched.rotation.to(originalAngle);
                    place(touched, origin, new float[]{originalX, originalY, originalScale}, false);
                } else if (cancel) {
                    home(touched);
                } else if (overBin) {
                    touched.state = 5;
                    touched.z = ++z;
                    touched.added = 0;
                    trashClosing = true;
                    // The trash animation starts from at least frame 30 and the sticker shrinks
                    // into the bin icon; the tick returns it to GRID once it is nearly gone.
                    trashFrame.set(Math.max(30f, trashFrame.value));
                    touched.x.with(500, 0.9f).to(binIconX());
                    touched.y.with(500, 0.9f).to(binY());
                    touched.scale.with(240, 0.95f).to(0f);
                    touched.lift.to(0);
                    touched.rotation.to(0);
                    if (touched.key.equals(styleKey)) {
                        clearStyle();
                    }
                    performHapticFeedback(16);
                } else {
                    float[] point = local(touched.x.value, touched.y.value);
                    boolean onCard = point[0] >= 0 && point[0] <= width && point[1] >= 0 && point[1] <= height;
                    // A flick needs more than dp(700) px/s on a drag from the grid, ending over
                    // the card or moving up faster than dp(600). Peeled drags never count as
                    // flicks.
                    boolean flick = !peeled && (float) Math.hypot(vx, vy) > dp(700) && (onCard || vy < -dp(600));
                    float[] point2 = onCard ? fitting(touched, point[0], point[1], false) : null;
                    if (flick) {
                        // The landing point is projected 80 ms ahead and clamped to the face: a
                        // release moving up at 1000 px/s aims 80 px higher, then fitting picks a
                        // free spot near it.
                        float fx = Math.max(0, Math.min(width, point[0] + vx * 0.08f));
                        float fy = Math.max(0, Math.min(height, point[1] + vy * 0.08f));
                        point2 = fitting(touched, fx, fy, true);
                    }
                    if (point2 != null) {
                        place(touched, point, point2, false);
                    } else {
                        // A drop off the card without a flick sends the sticker home.
                        home(touched);
                    }
                    if (point2 != null) {
                        touched.flewIn = flick;
                        if (flick) {
                            // Flicked stickers get a softer spring and, on contact, stronger
                            // squash, kick and sparks.
                            touched.x.with(260, 0.8f);
                            touched.y.with(260, 0.8f);
                        }
                    }
                }
            } else if (!holding && !handling) {
                if (!cancel) {
                    // A tap on a grid tile opens the collectible; this assumes the fragment is the
                    // wallet screen, which holds for the only constructor with a host.
                    if (!fromCard) {
                        ((WalletActivity) fragment).openWalletCollectible(touched.nft);
                    } else {
                        selected = touched;
                        // A tap on a card sticker selects it, pops it with scale velocity and
                        // plays its animation once.
                        touched.scale.velocity += 3f;
                        touched.z = ++z;
                        touched.playOnce = true;
                        touched.playStarted = false;
                        touched.image.setAllowStartLottieAnimation(true);
                        touched.image.startAnimation();
                        performHapticFeedback(3);
                    }
                }
            } else {
                touched.press.with(380, 0.62f).to(0f);
                // After rotating, value and target are both wrapped to ±180 so later springs don't
                // spin through extra turns.
                touched.rotation.value = angle(touched.rotation.value);
                touched.rotation.target = angle(touched.rotation.target);
            }
        }
        if (velocity != null) {
            velocity.recycle();
            velocity = null;
        }
        // Only gestures that moved, rotated or scaled queue a sync; taps don't.
        if (touched != null && (dragging || holding || handling)) {
            changed();
        }
        hintDragOn = false;
        peeled = false;
        overBin = false;
        handling = false;
        holding = false;
        dragging = false;
        pending = false;
        ownsTouch = false;
        touched = null;
        bin.to(0f);
        binHover.to(0f);
        save();
        wake();
    }

    /**
     * Switches a sticker to DRAG in this view's coordinates. A card sticker starts from its
     * current place; a tile starts at the tile's centre and the size of its art, and the card is
     * brought in. The x and y springs get stiffness 1100 so the sticker catches up with the finger
     * quickly. Dragging the hint sticker keeps its outline as a target.
     */
    private void startDrag(Sticker sticker, float x, float y) {
        selected = null;
        dragging = true;
        peeled = originalState == 2;
        if (hintOn) {
            hintDragOn = sticker == hintSticker && !peeled;
            hintWanted = false;
            hintOn = false;
            MessagesController.getGlobalMainSettings().edit().putBoolean("walletcardstickerhint", true).apply();
        }
        // A perched sticker goes back to normal size when it is picked up.
        if (sticker.perched) {
            sticker.perched = false;
            sticker.user.with(420, 0.8f).to(1f);
        }
        WalletGiftCell cell = cell(sticker);
        if (cell != null) {
            cell.animate().scaleX(1f).scaleY(1f).setDuration(220).start();
        }
        overBin = false;
        float[] from;
        if (peeled) {
            from = root(sticker.x.value, sticker.y.value);
        } else {
            RectF tile = tile(sticker);
            if (tile == null) {
                return;
            }
            from = new float[]{tile.centerX(), tile.centerY()};
            sticker.scale.with(500, 0.75f).set(tile.width() * artShare(sticker) / size());
            sticker.border.set(0f);
            host.bringCard();
        }
        sticker.x.with(1100, 0.9f).set(from[0]);
        sticker.y.with(1100, 0.9f).set(from[1]);
        sticker.state = 3;
        sticker.z = ++z;
        sticker.border.to(1f);
        sticker.lift.with(320, 0.75f).to(1f);
        sticker.press.set(0f);
        dragX = from[0] - x;
        dragY = from[1] - y;
        bin.to(peeled ? 1f : 0f);
        performHapticFeedback(3);
    }

    /**
     * Steps the hint. It picks the top-left fully visible gift, fits a spot for it once its art
     * exists, fades the demo and outline in or out, runs the demo clock, moves demo mode to the
     * right cell and updates the bubbles. Returns true while anything animates.
     */
    private boolean stepHint(float dt) {
        if (readOnly) {
            return false;
        }
        if (hintOn) {
            Sticker better = hintCandidate();
            if (better != null && better != hintSticker) {
                hintSticker = better;
                hintFit = null;
                hintClock = 0;
            }
        }
        Sticker candidate = hintSticker;
        WalletGiftCell cell = candidate == null ? null : cell(candidate);
        // The hint shows only for a gift in the grid whose cell is fully visible, with no menu
        // open and no owned gesture.
        boolean visible = hintOn && candidate != null && candidate.state == 0 && allowed(candidate)
                && cell != null && fullyShown(cell) && !menuOpen && !ownsTouch;
        if (candidate != null && (visible || hintDragOn)) {
            candidate.bitmap();
            if (hintFit == null && candidate.art != null) {
                hintFit = fitting(candidate, width * 0.6f, height * 0.68f, true);
                candidate.perched = false;
            }
        }
        hintDemo.to(visible ? 1f : 0f);
        // The outline appears only once both a fit and a traced outline exist.
        outlineShow.to(visible || hintDragOn ? hintFit != null && outlineOf(candidate) != null ? 1f : 0f : 0f);
        boolean active = hintDemo.step(dt) | outlineShow.step(dt);
        float demoValue = hintDemo.value;
        boolean cycling = demoValue > 0.002f || outlineShow.value > 0.002f;
        if (cycling) {
            hintClock += dt;
        } else {
            hintClock = 0;
            // The fit is kept while the hint or the drag outline may still need it.
            if (!hintOn && !hintDragOn) {
                hintFit = null;
            }
        }
        WalletGiftCell demo = candidate != null && candidate.state == 0 && candidate.plain != null
                && demoValue > 0.002f && posed() ? cell : null;
        if (demoCell != null && demoCell != demo) {
            demoCell.setHintDemo(false);
        }
        demoCell = demo;
        if (demo != null) {
            demo.setHintDemo(true);
        }
        // The bubble follows the tile only once the demo is more than half visible.
        updateHintBubbles(visible && hintDemo.value > 0.5f ? cell : null);
        return active || cycling;
    }

    /**
     * Places the drag-hint bubble above the hint tile and the drag-tip bubble above the target
     * outline, flipping it below when a bubble dp(56) tall would reach the status and action bars.
     * It hides bubbles that are no longer needed and detects when the user closed one.
     */
    private void updateHintBubbles(WalletGiftCell cell) {
        if (!(getParent() instanceof ViewGroup)) {
            return;
        }
        RectF tile = cell == null ? null : tile(hintSticker);
        if (tile != null) {
            if (hintView == null) {
                hintView = hintBubble(R.string.WalletGiftDragHint, true);
            } else if (hintWanted && !hintView.shown()) {
                // Closed by the user
                dismissHint();
                return;
            }
            pointHint(hintView, tile.centerX(), tile.top + dp(4));
            if (!hintView.shown()) {
                hintView.show();
            }
            hintWanted = true;
        } else {
            hintWanted = false;
            if (hintView != null && hintView.shown()) {
                hintView.hide();
            }
        }
        if (hintDragOn && outlineShow.value > 0.5f && host != null && host.isCardShown() && hintOutline()) {
            if (dragTipView == null) {
                dragTipView = hintBubble(R.string.WalletGiftDragHere, false);
            }
            outlinePath.computeBounds(outlineBounds, true);
            float[] top = root(outlineBounds.centerX(), outlineBounds.top);
            if (top[1] - dp(2) - dp(56) < AndroidUtilities.statusBarHeight + ActionBar.getCurrentActionBarHeight()) {
                float[] bottom = root(outlineBounds.centerX(), outlineBounds.bottom);
                pointHintBelow(dragTipView, bottom[0], bottom[1] + dp(2));
            } else {
                pointHint(dragTipView, top[0], top[1] - dp(2));
            }
            if (!dragTipView.shown()) {
                dragTipView.show();
            }
            return;
        }
        if (dragTipView != null && dragTipView.shown()) {
            dragTipView.hide();
        }
    }

    /**
     * Remembers the direction in the view's tag so the joint is reset only when the direction
     * changes, not every frame.
     */
    private static void direct(HintView2 view, int direction) {
        if (view.getTag() instanceof Integer && (Integer) view.getTag() == direction) {
            return;
        }
        view.setTag(direction);
        view.setDirection(direction);
        view.setJointPx(1f, 0f);
    }

    /**
     * Points the arrow down at (x, y) by moving the joint to x and placing the bubble's bottom at
     * y.
     */
    private static void pointHint(HintView2 view, float x, float y) {
        direct(view, 3);
        view.setJointPx(0f, x - view.getPaddingLeft());
        view.setTranslationY(y - view.getLayoutParams().height);
        view.invalidate();
    }

    /**
     * Points the arrow up at (x, y), with the bubble starting at y.
     */
    private static void pointHintBelow(HintView2 view, float x, float y) {
        direct(view, 1);
        view.setJointPx(0f, x - view.getPaddingLeft());
        view.setTranslationY(y);
        view.invalidate();
    }

    /**
     * Returns the topmost CARD sticker whose centre is within 0.44 of its drawn size from the
     * point, a little inside its edge; ties go to the higher z.
     */
    private Sticker stickerAt(float x, float y) {
        Sticker best = null;
        for (Sticker sticker : stickers.values()) {
            if (sticker.state == 2
                    && Utilities.dist(x, y, sticker.x.value, sticker.y.value) < selectionSize(sticker) * 0.44f
                    && (best == null || sticker.z > best.z)) {
                best = sticker;
            }
        }
        return best;
    }

    /**
     * The two knobs sit at both ends of the selection ring's horizontal diameter, turned with the
     * sticker, half its size plus dp(9) from the centre. Each takes touches within dp(22), tested
     * in this view's coordinates.
     */
    private boolean handleAt(float x, float y) {
        Sticker sticker = selected;
        if (sticker != null && sticker.state == 2) {
            float radius = selectionSize(sticker) * 0.5f + dp(9);
            double radians = Math.toRadians(sticker.rotation.value);
            for (int side = -1; side <= 1; side += 2) {
                float offset = side * radius;
                float[] knob = root(sticker.x.value + sticker.arcX.value + (float) Math.cos(radians) * offset,
                        sticker.y.value + sticker.arcY.value + offset * (float) Math.sin(radians));
                if (Utilities.dist(x, y, knob[0], knob[1]) < dp(22)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Drawn width of a card sticker, including user scale and press growth; selection, hit tests
     * and knobs all use it.
     */
    private float selectionSize(Sticker sticker) {
        return size() * sticker.scale.value * sticker.user.value
                * (sticker.press.value * HOLD_GROW * (1f - sticker.realSize.value * 0.9f) + 1f);
    }

    /**
     * Draws the dashed ring as two half arcs, so the dashes meet evenly, plus the two knobs, all
     * turned with the sticker.
     */
    private void drawSelection(Canvas canvas) {
        Sticker sticker = selected;
        if (sticker == null || sticker.state != 2) {
            return;
        }
        float cx = sticker.x.value + sticker.arcX.value;
        float cy = sticker.y.value + sticker.arcY.value;
        float radius = selectionSize(sticker) * 0.5f + dp(9);
        selectionDash.setColor(Color.WHITE);
        selectionDash.setStyle(Paint.Style.STROKE);
        selectionDash.setStrokeCap(Paint.Cap.ROUND);
        selectionDash.setStrokeWidth(dp(2));
        if (selectionDash.getPathEffect() == null) {
            selectionDash.setPathEffect(new DashPathEffect(new float[]{dp(10), dp(10)}, 0.5f));
        }
        selectionDash.setShadowLayer(dp(0.75f), 0, 0, 0x50000000);
        selectionStroke.setColor(Color.WHITE);
        selectionStroke.setStyle(Paint.Style.STROKE);
        selectionStroke.setStrokeWidth(dp(2.66f));
        selectionStroke.setShadowLayer(dp(0.75f), 0, 0, 0x50000000);
        selectionDot.setColor(-15033089);
        canvas.save();
        canvas.rotate(sticker.rotation.value, cx, cy);
        canvas.drawArc(cx - radius, cy - radius, cx + radius, cy + radius, 0, 180, false, selectionDash);
        canvas.drawArc(cx - radius, cy - radius, cx + radius, cy + radius, 180, 180, false, selectionDash);
        for (int side = -1; side <= 1; side += 2) {
            float knobX = side * radius + cx;
            canvas.drawCircle(knobX, cy, dp(5.66f), selectionStroke);
            canvas.drawCircle(knobX, cy, dp(4.66f), selectionDot);
        }
        canvas.restore();
    }

    /**
     * The shadow bitmap is 176/128 times the art and grows up to 5% with lift. Its alpha is 0.16,
     * minus 0.05 per unit of lift, plus 0.12 per unit of impact, times border and the caller's
     * alpha: at lift 1 and no impact it is 0.11.
     */
    private void drawShadow(Canvas canvas, Sticker sticker, float cx, float cy, float size, float lift, float impact, float alpha) {
        if (alpha <= 0.01f || sticker.shadow == null) {
            return;
        }
        // The shadow bitmap covers 176 units around the 128-unit art
        float half = size * 176f / 128f * (0.05f * lift + 1f) / 2f;
        rect.set(cx - half, cy - half, cx + half, cy + half);
        int previous = paint.getAlpha();
        paint.setColor(-16044452);
        paint.setAlpha((int) (Utilities.clamp01(lift * -0.049999997f + 0.16f + impact * 0.12f) * 255f
                * Utilities.clamp01(sticker.border.value) * alpha));
        canvas.drawBitmap(sticker.shadow, null, rect, paint);
        paint.setColor(Color.WHITE);
        paint.setAlpha(previous);
    }

    /**
     * Rotates and scales a held or knob-dragged sticker from the finger position. From a knob,
     * scale follows the distance ratio: twice as far doubles it, clamped to MAX_SCALE. While
     * holding, every dp(110) of extra distance adds the full range between the minimum and
     * MAX_SCALE.
     */
    private void rotate(Sticker sticker, float x, float y) {
        float[] center = root(sticker.x.value, sticker.y.value);
        float distance = Utilities.dist(x, y, center[0], center[1]);
        if (Float.isNaN(knobDistance)) {
            knobDistance = distance;
            knobScale = sticker.user.target;
        }
        if (Math.abs(distance - knobDistance) > dp(5)) {
            sticker.realSize.with(700, 1f).to(1f);
        }
        float min = dp(32) / size();
        float target = handling ? knobScale * distance / Math.max(1f, knobDistance) : knobScale + (distance - knobDistance) / dp(110) * (MAX_SCALE - min);
        sticker.user.with(900, 1f).to(Math.max(min, Math.min(MAX_SCALE, target)));
        // Near the centre the angle is too unsteady, so the next move starts a new reference.
        if (distance < dp(14)) {
            knobAngle = Float.NaN;
            return;
        }
        float alpha = (float) Math.toDegrees(Math.atan2(y - center[1], x - center[0]));
        if (!Float.isNaN(knobAngle)) {
            // Only the wrapped change is added, so crossing ±180 degrees does not jump.
            knobTotal += angle(alpha - knobAngle);
        }
        knobAngle = alpha;
        float target2 = knobBase + knobTotal;
        // Snap to right angles
        float nearest = Math.round(target2 / 90f) * 90;
        // Within 5 degrees of a multiple of 90 the rotation snaps to it; 87 becomes 90.
        boolean near = Math.abs(target2 - nearest) < 5;
        if (near && !snapped) {
            performHapticFeedback(4);
        }
        snapped = near;
        sticker.rotation.with(900, 0.95f).to(near ? nearest : target2);
    }

    /**
     * Width of the open bin pill: dp(72) plus the width of the word drawn at 15dp.
     */
    private float binOpenWidth() {
        text.setTextSize(dp(15));
        return dp(72) + text.measureText(LocaleController.getString(R.string.Remove));
    }

    /**
     * Position of the icon inside the open pill, dp(30) in from its left edge; trashed and
     * hovering stickers aim here.
     */
    private float binIconX() {
        return getWidth() / 2f - binOpenWidth() / 2f + dp(30);
    }

    /**
     * Centre of the bin, dp(64) above the navigation bar.
     */
    private float binY() {
        return getHeight() - dp(64) - AndroidUtilities.navigationBarHeight;
    }

    /**
     * Draws the remove pill at the bottom. It rises dp(90) and grows from 60% as it shows, widens
     * toward binOpenWidth on hover (up to 1.2 for the overshoot), and blends toward a fixed
     * colour. The icon moves left as it opens and the label fades in after 40% of the way.
     */
    private void drawBin(Canvas canvas) {
        float show = bin.value;
        if (show < 0.01f) {
            return;
        }
        float hover = Math.max(0, Math.min(1.2f, binHover.value));
        float open = Utilities.clamp01(hover);
        float width = dp(56) + (binOpenWidth() - dp(56)) * hover;
        canvas.save();
        canvas.translate(getWidth() / 2f, binY() + (1f - show) * dp(90));
        float scale = show * 0.4f + 0.6f;
        canvas.scale(scale, scale);
        paint.setColor(ColorUtils.blendARGB(Theme.getColor(Theme.key_windowBackgroundWhite,
                fragment.getResourceProvider()), -1750963, open));
        paint.setAlpha((int) (Utilities.clamp01(show) * 255f));
        float left = -width / 2f;
        float right = width / 2f;
        rect.set(left, -dp(28), right, dp(28));
        canvas.drawRoundRect(rect, dp(28), dp(28), paint);
        float iconX = (left + dp(30)) * open;
        float half = dp(21);
        trashDrawable.setCurrentFrame(Math.round(trashFrame.value), false);
        trashDrawable.setBounds((int) (iconX - half), (int) -half, (int) (iconX + half), (int) half);
        trashPaint.setColorFilter(new PorterDuffColorFilter(ColorUtils.blendARGB(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText,
                fragment.getResourceProvider()), Color.WHITE, open), PorterDuff.Mode.SRC_IN));
        trashPaint.setAlpha((int) (Utilities.clamp01(show) * 255f));
        int layer = canvas.saveLayer(iconX - half, -half, iconX + half, half, trashPaint);
        trashDrawable.draw(canvas);
        canvas.restoreToCount(layer);
        if (open > 0.02f) {
            text.setColor(Color.WHITE);
            text.setAlpha((int) (Utilities.clamp01((open - 0.4f) / 0.6f) * 255f));
            Paint.FontMetrics fontMetrics = text.getFontMetrics();
            canvas.save();
            canvas.clipRect(dp(22) + iconX, -dp(28), right - dp(16), dp(28));
            canvas.drawText(LocaleController.getString(R.string.Remove), iconX + dp(22),
                    -(fontMetrics.ascent + fontMetrics.descent) / 2f, text);
            canvas.restore();
        }
        canvas.restore();
    }

    /**
     * Fourteen sparks leave at evenly spaced angles with a little jitter, random speed, size, life
     * and spin.
     */
    private void spawnSparks(float x, float y) {
        Random random = new Random();
        for (int a = 0; a < 14; a++) {
            Spark spark = new Spark();
            float angle = (float) (a / 14f * Math.PI * 2) + random.nextFloat() * 0.35f;
            float speed = dp(265) + random.nextFloat() * dp(180);
            spark.x = x;
            spark.y = y;
            spark.vx = (float) Math.cos(angle) * speed;
            spark.vy = (float) Math.sin(angle) * speed;
            spark.size = dp(0.8f) + random.nextFloat() * dp(1.1f);
            spark.life = 0.7f + random.nextFloat() * 0.35f;
            spark.rot = random.nextFloat() * 360f;
            sparks.add(spark);
        }
    }

    /**
     * Adds a bubble to this view's parent one elevation above it. The parent must be a ViewGroup,
     * which updateHintBubbles checks first.
     */
    private HintView2 hintBubble(int stringRes, boolean closable) {
        HintView2 view = new HintView2(getContext(), 3)
                .setMultilineText(true)
                .setInnerPadding(11f, 6f, closable ? 15f : 11f, 7f)
                .setCloseButton(closable)
                .setTextAlign(Layout.Alignment.ALIGN_NORMAL)
                .setRounding(12f)
                .setDuration(-1L);
        String string = LocaleController.getString(stringRes);
        view.setMaxWidthPx(HintView2.cutInFancyHalf(string, view.getTextPaint()));
        view.setText(string);
        view.setPadding(dp(16), 0, dp(16), 0);
        view.setTranslationZ(getTranslationZ() + 1f);
        ((ViewGroup) getParent()).addView(view, LayoutHelper.createFrame(-1, 150, Gravity.TOP));
        return view;
    }

    /**
     * Starts the flight from `from` to `to` (x, y, scale in face coordinates). The first landing
     * stamps the age and may evict older stickers. A toss uses a faster, bouncier path; the curl
     * runs from 0.9 to 0 along the travel direction.
     */
    private void place(Sticker sticker, float[] from, float[] to, boolean fly) {
        if (sticker.added == 0) {
            sticker.added = ++addedCounter;
            evictOverLimit(sticker);
        }
        sticker.state = 1;
        sticker.slapped = false;
        sticker.ring = false;
        sticker.contact = false;
        sticker.flewIn = fly;
        sticker.tossed = fly;
        sticker.z = ++z;
        sticker.arcX.set(0);
        sticker.arcY.set(0);
        sticker.x.with(fly ? 150 : 500, fly ? 0.82f : 1f).set(from[0]).to(to[0]);
        sticker.y.with(fly ? 150 : 500, fly ? 0.82f : 1f).set(from[1]).to(to[1]);
        sticker.user.to(to[2]);
        sticker.scale.with(300, 0.5f).to(1f);
        sticker.lift.with(fly ? 110 : 150, 0.9f).to(0f);
        sticker.border.to(1f);
        sticker.press.to(0f);
        float tx = to[0] - from[0];
        float ty = to[1] - from[1];
        float cd = Math.max(1, (float) Math.hypot(tx, ty));
        sticker.curlX = cd > dp(6) ? tx / cd : 0;
        sticker.curlY = cd > dp(6) ? ty / cd : 1;
        sticker.curl.set(0.9f).to(0);
        if (fly) {
            // A sideways kick that bends the flight into an arc
            float flight = Math.min(dp(110), cd * 0.32f);
            float side = tx >= 0 ? -1 : 1;
            sticker.arcX.set(0).velocity = -ty / cd * flight * side * 20;
            sticker.arcY.set(0).velocity = (tx / cd * flight * side - flight * 0.5f) * 20;
        }
        save();
        wake();
    }

    /**
     * Only gifts whose slug is on the configured list can colour the card.
     */
    private boolean colorAllowed(Sticker sticker) {
        return allowed(sticker) && isCardBgGift(fragment.getCurrentAccount(), sticker.nft.gift.slug);
    }

    /**
     * Drops any suffix after the last dash before looking the slug up, so "abc-12" is looked up as
     * "abc"; an empty slug is never allowed.
     */
    public static boolean isCardBgGift(int account, String slug) {
        if (TextUtils.isEmpty(slug)) {
            return false;
        }
        int dash = slug.lastIndexOf('-');
        Set<String> gifts = AppGlobalConfig.getInstance(account).walletCardBgGifts.get();
        return gifts != null && gifts.contains(dash > 0 ? slug.substring(0, dash) : slug);
    }

    /**
     * Two-decimal string of the target pose, for comparing with server coordinates.
     */
    private String coordinates(Sticker sticker) {
        return format(toCoordinates(sticker));
    }

    /**
     * Linear search for the attached cell bound to this sticker; detached recycled cells are
     * skipped.
     */
    private WalletGiftCell cell(Sticker sticker) {
        for (int a = 0, N = cells.size(); a < N; a++) {
            WalletGiftCell cell = cells.get(a);
            if (cell.isAttachedToWindow() && cell.nft.address.equals(sticker.key)) {
                return cell;
            }
        }
        return null;
    }

    /**
     * Maps the cell's bounds into this view's coordinates through both root transforms. Null when
     * the cell is missing or hidden, the transform can't be inverted, or the tile is fully above
     * or below this view.
     */
    private RectF tile(Sticker sticker) {
        View view = cell(sticker);
        if (view == null || !view.isShown()) {
            return null;
        }
        WalletCardComponent.transformToRoot(view, tileTransform);
        WalletCardComponent.transformToRoot(this, overlayTransform);
        if (!overlayTransform.invert(overlayTransform)) {
            return null;
        }
        tileTransform.postConcat(overlayTransform);
        RectF bounds = new RectF(0, 0, view.getWidth(), view.getHeight());
        tileTransform.mapRect(bounds);
        if (bounds.bottom <= 0 || bounds.top >= getHeight()) {
            return null;
        }
        return bounds;
    }

    /**
     * Returns a sticker to its tile at once, with a small cell bounce, for when the card can't be
     * seen.
     */
    private void snapHome(Sticker sticker) {
        if (sticker.key.equals(styleKey)) {
            clearStyle();
        }
        sticker.perched = false;
        back(sticker);
        View view = cell(sticker);
        if (view != null) {
            view.setScaleX(0.93f);
            view.setScaleY(0.93f);
            view.animate().scaleX(1f).scaleY(1f).setDuration(260).setInterpolator(new OvershootInterpolator(2f)).start();
        }
        performHapticFeedback(3);
        save();
        wake();
    }

    private void updateCell(WalletGiftCell cell, Sticker sticker) {
        cell.setWalletStickerState(sticker.state == 0 ? 0f : 1f, sticker.ribbonOn);
    }

    /**
     * Reposts the tick so at most one frame is queued; nothing runs while detached or after
     * dispose.
     */
    private void wake() {
        if (!disposed && isAttachedToWindow()) {
            removeCallbacks(tick);
            postOnAnimation(tick);
        }
    }

    /**
     * Wraps degrees into −180 to 180: 270 becomes −90 and −200 becomes 160.
     */
    private static float angle(float degrees) {
        float result = degrees % 360f;
        if (result > 180f) {
            result -= 360f;
        }
        return result < -180f ? result + 360f : result;
    }

    /**
     * Called when a grid cell shows a gift. It records the cell, creates its sticker and sets the
     * cell's sticker state without animation.
     */
    public void bind(WalletGiftCell cell) {
        if (!cells.contains(cell)) {
            cells.add(cell);
        }
        Sticker sticker = ensure(cell.nft);
        cell.setWalletStickerState(sticker.state == 0 ? 0f : 1f, sticker.ribbonOn, false);
        wake();
    }

    /**
     * Removes the bubbles, saves, flushes any pending sync at once (disposed skips the wait for
     * the gesture), then releases images and callbacks. The server reply is still written to the
     * user cache after this.
     */
    public void dispose() {
        AndroidUtilities.removeFromParent(hintView);
        AndroidUtilities.removeFromParent(dragTipView);
        dragTipView = null;
        hintView = null;
        save();
        AndroidUtilities.cancelRunOnUIThread(sendCard);
        selected = null;
        disposed = true;
        if (dirty) {
            sendCard();
        }
        trashDrawable.recycle(false);
        removeCallbacks(tick);
        removeCallbacks(longPress);
        removeCallbacks(pickUp);
        if (velocity != null) {
            velocity.recycle();
            velocity = null;
        }
        for (Sticker sticker : stickers.values()) {
            sticker.image.onDetachedFromWindow();
            sticker.pattern.onDetachedFromWindow();
        }
        cells.clear();
    }

    /**
     * Called by the cell while in demo mode to draw a lifting, peeling copy of its art in cell
     * coordinates. The plain frame cross-fades to the outlined art as lift rises, and the curl
     * points mostly downward.
     */
    public void drawHintDemo(Canvas canvas, WalletGiftCell cell) {
        Sticker sticker = hintSticker;
        if (cell != demoCell || sticker == null || sticker.plain == null) {
            return;
        }
        paint.setShader(null);
        paint.setColorFilter(null);
        float alpha = Utilities.clamp01(hintDemo.value);
        float[] pose = hintPose(hintClock % HINT_LOOP);
        float swipe = pose[0] * alpha;
        float lift = pose[1] * alpha;
        float dive = pose[2] * alpha;
        View imageView = cell.imageView;
        float tcx = cell.card.getLeft() + imageView.getLeft() + imageView.getWidth() / 2f;
        float tcy = cell.card.getTop() + imageView.getTop() + imageView.getHeight() / 2f;
        // The art is sized like the tile image, grows 7% with lift and shrinks 2.5% with the
        // press.
        float scale = imageView.getWidth() * 288 / 268f * (0.07f * lift + 1f - dive * 0.025f);
        if (lift > 0.01f && sticker.shadow != null) {
            float shadow = 176f * scale / 128f / 2f;
            float sy = dp(2) * lift + tcy;
            rect.set(tcx - shadow, sy - shadow, tcx + shadow, sy + shadow);
            paint.setColor(Color.BLACK);
            paint.setAlpha((int) (60 * lift));
            canvas.drawBitmap(sticker.shadow, null, rect, paint);
            paint.setColor(Color.WHITE);
        }
        float artAlpha = sticker.art == null ? 0f : Utilities.clamp01(1.4f * lift);
        float cy = tcy - dp(5) * lift;
        float angle = lift * -5f;
        if (artAlpha < 0.99f) {
            paint.setAlpha(255);
            drawCurl(canvas, sticker.plain, tcx, cy, scale, swipe, 1f, angle, 0.24f, 0.97f);
        }
        if (artAlpha > 0.01f) {
            paint.setAlpha((int) (artAlpha * 255f));
            drawCurl(canvas, sticker.art, tcx, cy, scale, swipe, 1f, angle, 0.24f, 0.97f);
        }
        paint.setAlpha(255);
    }

    /**
     * True for stickers in FLIGHT as well as CARD.
     */
    public boolean isOnCard(TL_wallet.nftItem nft) {
        if (nft == null || nft.address == null) {
            return false;
        }
        Sticker sticker = stickers.get(nft.address);
        return sticker != null && sticker.onCard();
    }

    /**
     * True as soon as the colour is chosen, even while its sticker is still flying.
     */
    public boolean isColorApplied(TL_wallet.nftItem nft) {
        return nft != null && nft.address != null && nft.address.equals(styleKey);
    }

    /**
     * Reconnects listeners and image receivers and restarts the tick.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(hintScroll);
        getViewTreeObserver().addOnPreDrawListener(rotationSync);
        for (Sticker sticker : stickers.values()) {
            sticker.image.onAttachedToWindow();
            sticker.pattern.onAttachedToWindow();
        }
        wake();
    }

    /**
     * Redraws cardLayer before a frame whenever the tilt changed; returning true lets the frame
     * draw.
     */
    private boolean syncRotation() {
        float x = card.getCardRotationX();
        float y = card.getCardRotationY();
        if (x != rotX || y != rotY) {
            rotX = x;
            rotY = y;
            cardLayer.invalidate();
        }
        return true;
    }

    /**
     * Drops listeners and callbacks. The pickUp callback is left in place; the next down removes
     * it.
     */
    @Override
    public void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(hintScroll);
        getViewTreeObserver().removeOnPreDrawListener(rotationSync);
        removeCallbacks(tick);
        removeCallbacks(longPress);
        for (Sticker sticker : stickers.values()) {
            sticker.image.onDetachedFromWindow();
            sticker.pattern.onDetachedFromWindow();
        }
        lastFrame = 0;
        super.onDetachedFromWindow();
    }

    /**
     * Opens the gift menu from a long press on a grid cell. It first gives the gesture back to the
     * parent, then offers colour (when allowed or already applied) and add or remove.
     */
    public void showMenu(WalletGiftCell cell) {
        removeCallbacks(longPress);
        menuOpen = true;
        ownsTouch = false;
        getParent().requestDisallowInterceptTouchEvent(false);
        if (velocity != null) {
            velocity.recycle();
            velocity = null;
        }
        cell.releaseIntoDrawnScale(150);
        Sticker sticker = ensure(cell.nft);
        // A sticker that is neither a gift nor on the card gets no menu.
        if (!allowed(sticker) && !sticker.onCard()) {
            menuOpen = false;
            return;
        }
        ItemOptions options = ItemOptions.makeOptions(fragment, cell, true);
        options.setDimAlpha(51);
        if (colorAllowed(sticker) || sticker.key.equals(styleKey)) {
            boolean exist = sticker.key.equals(styleKey);
            options.add(R.drawable.msg_colors, LocaleController.getString(exist ? R.string.WalletGiftRemoveColor : R.string.WalletGiftApplyColor),
                    () -> toggleColor(sticker));
        }
        options.add(R.drawable.msg_sticker, LocaleController.getString(sticker.onCard() ? R.string.WalletGiftRemoveFromCard : R.string.WalletGiftAddToCard),
                () -> toggle(sticker.nft));
        options.setOnDismiss(() -> {
            menuOpen = false;
            touched = null;
            wake();
        });
        options.show();
        performHapticFeedback(0);
    }

    /**
     * True only when the whole cell is on screen, within 1 px.
     */
    private boolean fullyShown(WalletGiftCell cell) {
        if (!cell.isShown() || !cell.getGlobalVisibleRect(visible)) {
            return false;
        }
        return visible.width() >= cell.getWidth() - 1 && visible.height() >= cell.getHeight() - 1;
    }

    /**
     * Creates stickers for new gifts, then drops stickers of gifts being sent away. A dragged one
     * is kept until released, and a removed style or pending style is faded out. Changes are saved
     * and synced.
     */
    public void sync(GramWallet.CollectiblesList collectibles) {
        for (TL_wallet.nftItem nft : collectibles.collectibles) {
            if (nft.gift != null) {
                ensure(nft);
            }
        }
        // Drop the gifts that are being sent away
        boolean changed = false;
        Iterator<Sticker> iterator = stickers.values().iterator();
        while (iterator.hasNext()) {
            Sticker sticker = iterator.next();
            if (sticker.state == 3 || !collectibles.isSending(sticker.key)) {
                continue;
            }
            if (sticker.key.equals(styleKey) || sticker.key.equals(pendingStyle)) {
                pendingStyle = null;
                styleKey = null;
                startReveal(null, true);
            }
            iterator.remove();
            if (prefs != null) {
                prefs.edit().remove(sticker.key).apply();
            }
            changed = true;
        }
        if (changed && !readOnly) {
            save();
            changed();
        }
        wake();
    }

    /**
     * Sends a card sticker home (animated only if the card is visible) or tosses a grid gift onto
     * the card, then queues a sync.
     */
    public void toggle(TL_wallet.nftItem nft) {
        if (!geometry()) {
            return;
        }
        Sticker sticker = ensure(nft);
        if (sticker.onCard()) {
            if (host.isCardShown()) {
                home(sticker);
            } else {
                snapHome(sticker);
            }
        } else if (sticker.state == 0 && allowed(sticker)) {
            toss(sticker);
        }
        changed();
    }

    public void toggleColor(TL_wallet.nftItem nft) {
        if (!geometry()) {
            return;
        }
        toggleColor(ensure(nft));
    }

    /**
     * Removes the colour if this sticker has it. Otherwise a card sticker reveals its colour now,
     * and a grid sticker is tossed with the reveal delayed until it lands. If the toss finds no
     * room, the choice is undone.
     */
    private void toggleColor(Sticker sticker) {
        if (sticker.key.equals(styleKey)) {
            clearStyle();
            return;
        }
        if (!colorAllowed(sticker)) {
            return;
        }
        styleKey = sticker.key;
        if (sticker.onCard()) {
            startReveal(sticker, false);
            changed();
        } else {
            // The color is revealed once the tossed sticker lands
            pendingStyle = sticker.key;
            toss(sticker);
            if (sticker.state == 0) {
                pendingStyle = null;
                styleKey = null;
            } else {
                changed();
            }
        }
        save();
    }

    /**
     * Forgets a recycled cell; its sticker keeps its state.
     */
    public void unbind(WalletGiftCell cell) {
        cells.remove(cell);
    }

    /**
     * Wakes the tick only while the hint is pending, since scrolling matters only then.
     */
    public void wakeHint() {
        if (hintOn) {
            wake();
        }
    }

    /**
     * Hides the drag-hint bubble while the list is dragged or flung (HintView2 hides at once,
     * animated or not); the hint stays pending, so the tick shows it again over a fully shown tile.
     */
    public void hideHint(boolean animated) {
        // cleared first, so the next tick does not take the hidden bubble for one the user closed
        hintWanted = false;
        if (hintView != null && hintView.shown()) {
            hintView.hide();
        }
        wake();
    }

    /**
     * Per-gift sticker: its state, pose springs, source image and the derived plain, outlined and
     * shadow bitmaps.
     */
    public final class Sticker {
        /**
         * Age stamp from addedCounter; 0 while off the card.
         */
        long added;
        /**
         * Outlined 288×288 frame made in the background; null until the first one is ready, and
         * bitmap() returns it.
         */
        Bitmap art;
        boolean contact;
        /**
         * Unit direction the curl peels toward; set when the sticker is placed or sent home.
         */
        float curlX;
        boolean flewIn;
        float homeAngle;
        float homeDuration;
        float homeScale;
        float homeT;
        float homeX;
        float homeY;
        /**
         * The source bitmap and frame last copied into plain; they skip rebuilding when nothing
         * changed.
         */
        Bitmap lastBitmap;
        Path outline;
        int[] outlineAlpha;
        int[] outlineInput;
        int[] outlineLine;
        int[] outlineOutput;
        boolean outlineStale;
        boolean outlining;
        boolean perched;
        /**
         * The current frame drawn into 288×288 with a 10 px margin; the demo and the grid-matching
         * cross-fade draw it.
         */
        Bitmap plain;
        Canvas plainCanvas;
        boolean playOnce;
        boolean playStarted;
        boolean restored;
        boolean ribbonOn;
        boolean ring;
        /**
         * Built once, from the first outline that covers any pixels.
         */
        Bitmap shadow;
        boolean slapped;
        int state;
        boolean tossed;
        long z;
        /**
         * Every image invalidation wakes the tick so new frames are drawn.
         */
        final ImageReceiver image = new ImageReceiver(WalletGiftStickers.this) {
            @Override
            public void invalidate() {
                super.invalidate();
                wake();
            }
        };
        /**
         * Draws into patternLayer and only supplies the bitmap that drawPattern tiles.
         */
        final ImageReceiver pattern = new ImageReceiver(patternLayer);
        /**
         * Stiffness and damping ratio per channel: position and scale bounce, while curl, border,
         * impact, realSize and appear settle without overshoot.
         */
        final Spring x = new Spring(0f, 900f, 0.86f);
        final Spring y = new Spring(0f, 900f, 0.86f);
        final Spring scale = new Spring(1f, 420f, 0.78f);
        final Spring user = new Spring(1f, 700f, 0.9f);
        final Spring rotation = new Spring(0f, 700f, 0.9f);
        final Spring lift = new Spring(0f, 380f, 0.82f);
        final Spring curl = new Spring(0f, 30f, 1f);
        final Spring press = new Spring(0f, 520f, 0.62f);
        final Spring border = new Spring(0f, 300f, 1f);
        final Spring arcX = new Spring(0f, 150f, 0.82f);
        final Spring arcY = new Spring(0f, 150f, 0.82f);
        final Spring impact = new Spring(0f, 240f, 1f);
        final Spring realSize = new Spring(0f, 700f, 1f);
        final Spring appear = new Spring(1f, 260f, 1f);
        /**
         * The tick steps every spring in this list each frame.
         */
        final Spring[] springs = {x, y, scale, user, rotation, lift, curl, press, border, arcX, arcY, impact, realSize,
                appear};
        /**
         * −2 never matches a real frame, so the first call always builds plain.
         */
        int lastImageFrame = -2;
        float curlY = 1f;
        float homeCell = 1f;
        TL_wallet.nftItem nft;
        final String key;
        TL_stars.starGiftAttributeBackdrop backdrop;

        /**
         * Reads the backdrop and pattern from the gift's attributes; if one repeats, the last
         * wins. Then it starts loading the animated image and attaches both receivers if the view
         * is already attached.
         */
        /** An image of the sticker was set (StickerImageDelegate): the board draws the new frames. */
        static void onImageChanged(Sticker sticker, ImageReceiver imageReceiver, boolean set, boolean thumb, boolean memCache) {
            sticker.imageChanged();
        }

        private void imageChanged() {
            wake();
        }

        public Sticker(TL_wallet.nftItem nft) {
            this.nft = nft;
            key = nft.address;
            ArrayList<TL_stars.StarGiftAttribute> attributes = nft.gift.attributes;
            for (int a = 0, N = attributes.size(); a < N; a++) {
                TL_stars.StarGiftAttribute attribute = attributes.get(a);
                if (attribute instanceof TL_stars.starGiftAttributeBackdrop) {
                    backdrop = (TL_stars.starGiftAttributeBackdrop) attribute;
                }
                if (attribute instanceof TL_stars.starGiftAttributePattern) {
                    pattern.setImage(ImageLocation.getForDocument(((TL_stars.starGiftAttributePattern) attribute).document),
                            "60_60_firstframe", null, null, nft.gift, 1);
                }
            }
            ImageReceiver.ImageReceiverDelegate delegate = (receiver, set, thumb, memCache) -> wake();
            image.setDelegate(delegate);
            pattern.setDelegate(delegate);
            image.setCurrentAccount(fragment.getCurrentAccount());
            pattern.setCurrentAccount(fragment.getCurrentAccount());
            image.setAllowStartLottieAnimation(false);
            image.setAutoRepeat(1);
            image.setImage(ImageLocation.getForDocument(nft.gift.getDocument()), "120_120_nolimit", null, null,
                    nft.gift, 1);
            if (isAttachedToWindow()) {
                image.onAttachedToWindow();
                pattern.onAttachedToWindow();
            }
        }

        // Builds the outlined art (and, once, its shadow) from the plain frame in the background
        private void outline() {
            // Buffers are allocated once and reused for every later frame.
            if (outlineInput == null) {
                outlineInput = new int[288 * 288];
                outlineOutput = new int[288 * 288];
                outlineAlpha = new int[288 * 288];
                outlineLine = new int[WalletStickerOutline.lineBufferSize()];
            }
            plain.getPixels(outlineInput, 0, 288, 0, 0, 288, 288);
            // Only one job runs at a time; a frame arriving meanwhile sets outlineStale, and the
            // job runs again with the newest plain when this one ends.
            outlining = true;
            outlineStale = false;
            boolean needShadow = shadow == null;
            int[] input = outlineInput;
            int[] output = outlineOutput;
            int[] alpha = outlineAlpha;
            int[] line = outlineLine;
            WalletStickerOutline.queue().postRunnable(() -> {
                WalletStickerOutline.compose(input, output, alpha, line);
                Bitmap shadowBitmap = needShadow && WalletStickerOutline.covered(output)
                        ? WalletStickerOutline.shadow(output) : null;
                AndroidUtilities.runOnUIThread(() -> {
                    outlining = false;
                    if (disposed) {
                        return;
                    }
                    // The first art fades in only when the card is visible.
                    if (art == null) {
                        art = Bitmap.createBitmap(288, 288, Bitmap.Config.ARGB_8888);
                        if (card.isShown() && card.getAlpha() > 0f) {
                            appear.set(0f).to(1f);
                        }
                    }
                    art.setPixels(output, 0, 288, 0, 0, 288, 288);
                    if (shadowBitmap != null && shadow == null) {
                        shadow = shadowBitmap;
                    }
                    if (outlineStale) {
                        outline();
                    }
                    wake();
                });
            });
        }

        /**
         * Rebuilds plain only when the image bitmap or animation frame changed, and starts an
         * outline from it. The returned art may still show the previous frame until the job
         * finishes; without a loaded image it is whatever was built last.
         */
        public Bitmap bitmap() {
            Bitmap bitmap = image.getBitmap();
            if (bitmap == null || bitmap.isRecycled()) {
                return art;
            }
            RLottieDrawable lottie = image.getLottieAnimation();
            int frame = lottie == null ? 0 : lottie.getCurrentFrame();
            if (plain != null && lastBitmap == bitmap && lastImageFrame == frame) {
                return art;
            }
            lastBitmap = bitmap;
            lastImageFrame = frame;
            if (plain == null) {
                plain = Bitmap.createBitmap(288, 288, Bitmap.Config.ARGB_8888);
                plainCanvas = new Canvas(plain);
            }
            plain.eraseColor(0);
            plainRect.set(10f, 10f, 278f, 278f);
            plainCanvas.drawBitmap(bitmap, null, plainRect, plainPaint);
            if (outlining) {
                outlineStale = true;
            } else {
                outline();
            }
            return art;
        }

        /**
         * FLIGHT counts as on the card, so a landing sticker is saved, synced and counted for the
         * limit.
         */
        public boolean onCard() {
            return state == 2 || state == 1;
        }
    }

    // Damped spring integrated in small fixed substeps
    public static final class Spring {
        float velocity;
        float target;
        float value;
        float stiffness;
        float damping;

        public Spring(float target, float stiffness, float damping) {
            this.target = target;
            value = target;
            this.stiffness = stiffness;
            this.damping = damping;
        }

        public Spring set(float target) {
            this.target = target;
            value = target;
            velocity = 0f;
            return this;
        }

        public boolean step(float dt) {
            // damping is a ratio: 1 settles without overshoot and lower values bounce.
            float friction = damping * 2f * (float) Math.sqrt(stiffness);
            float step;
            for (; dt > 0f; dt -= step) {
                // Integrates in steps of at most 1/480 s, so a 16 ms frame takes 8 steps and stays
                // stable at high stiffness.
                step = Math.min(dt, 0.0020833334f);
                velocity += (-stiffness * (value - target) - friction * velocity) * step;
                value += velocity * step;
            }
            // Within 0.002 of the target and moving slower than 0.02, the spring snaps exactly
            // onto the target and reports rest.
            boolean moving = Math.abs(value - target) > 0.002f || Math.abs(velocity) > 0.02f;
            if (!moving) {
                set(target);
            }
            return moving;
        }

        /**
         * Moves the target and keeps the current value and velocity, unlike set().
         */
        public Spring to(float target) {
            this.target = target;
            return this;
        }

        /**
         * Changes the feel of the current motion without stopping it.
         */
        public Spring with(float stiffness, float damping) {
            this.stiffness = stiffness;
            this.damping = damping;
            return this;
        }
    }

    /**
     * A short-lived star from a flick landing, in face coordinates; the tick moves it and
     * drawOnCard draws it.
     */
    public static final class Spark {
        float age;
        float life;
        float rot;
        float size;
        float vx;
        float vy;
        float x;
        float y;

        private Spark() {
        }
    }

    /**
     * A ring that grows from a landing point for 0.42 s, in face coordinates.
     */
    public static final class Ripple {
        float age;
        float x;
        float y;

        public Ripple(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }
}
