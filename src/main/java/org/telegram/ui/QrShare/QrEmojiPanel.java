/*
 * Builds a scrollable emoji picker for the QR share screen: reload() gathers preset, recently used
 * and emoji-pack documents into an ordered list of Section objects, numbers their adapter
 * positions, and hands them to both the RecyclerView adapter and the tab strip. The adapter maps
 * each flat position back to its section through sectionAt, so headers span a full row and emoji
 * take one column each. Scrolling the grid moves the tab selection, and tapping a tab scrolls the
 * grid. While a tab-driven scroll runs, the smoothScrolling flag stops the grid from re-selecting
 * tabs. Picks and Unlock taps leave through the Delegate, and reload() runs again on attach, on
 * width changes, on sticker notifications and when async fetches complete.
 */
package org.telegram.ui.QrShare;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.function.Consumer;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.Emoji;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MediaDataController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.SharedConfig;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.AnimatedEmojiDrawable;
import org.telegram.ui.Components.CubicBezierInterpolator;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerAnimationScrollHelper;
import org.telegram.ui.Components.RecyclerListView;

/**
 * Emoji picker used inside the QR share flow: a grid of Lottie custom emoji grouped into sections,
 * with a strip of clickable section tabs over the top of the grid.
 * <p>
 * Sections, in order:
 * <ol>
 *     <li>{@code PRESETS} — the "RestrictedEmoji" stickerset, in the order of {@link #PRESETS};</li>
 *     <li>{@code RECENTLY USED} — up to {@code spanCount * 3} emoji: the ones applied through this panel
 *         (newest first) followed by the recent animated emoji;</li>
 *     <li>the user's emoji stickersets.</li>
 * </ol>
 * <p>
 * Non-premium users see an Unlock button on the headers of the stickerset sections.
 */
@SuppressLint("ViewConstructor")
public class QrEmojiPanel extends FrameLayout implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Receives the panel's outcomes: a tapped emoji cell whose document id is nonzero, and taps on
     * a header's Unlock button.
     */
    public interface Delegate {
        void onEmojiPicked(long sticker_id, @Nullable TLRPC.Document document);
        void onUnlock();
    }

    /**
     * Extra painting hook for the tab strip; Tabs passes the currently visible scroll window as
     * the bounds, so whatever is drawn stays fixed while the tabs scroll beneath it.
     */
    public interface BoundsDraw {
        void draw(Canvas canvas, float left, float top, float right, float bottom);
    }

    /** Short name of the stickerset the preset section is built from. */
    private static final String PRESETS_SET = "RestrictedEmoji";

    /** Document ids of the preset emoji, in display order. */
    private static final long[] PRESETS = {
        5449505950283078474L, 5420315771991497307L, 5373141891321699086L,
        5373026167722876724L, 5435957248314579621L, 5440354006335495210L,
        5436040291507247633L, 5445284980978621387L, 5442983582882601962L,
        5409008750893734809L, 5371017798065592581L, 5472030678633684592L,
        5467583879948803288L, 5471952986970267163L, 5415696465945173620L,
        5397915559037785261L, 5283020991981693429L, 5283051451889756068L,
        5282816560128336499L, 5465449362807070392L, 5470012829983580233L,
    };

    /** Preset slot that takes the set's own snowflake emoji when the set provides one. */
    private static final int PRESET_SNOW_SLOT = 4;

    /**
     * Adapter view types: a header row spans every column, an emoji cell takes one.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_EMOJI = 1;

    /**
     * Section kinds; tabs choose their icon from these, and only KIND_PACK headers can show the
     * Unlock button.
     */
    private static final int KIND_PRESETS = 0;
    private static final int KIND_RECENT = 1;
    private static final int KIND_PACK = 2;

    /**
     * CELL_DP is the minimum cell width used to derive the column count in onSizeChanged; each tab
     * slot is TAB_SIZE_DP + 4 wide by TAB_SIZE_DP high, with a TAB_ICON_DP icon centered inside.
     */
    private static final int CELL_DP = 46;
    private static final int TAB_SIZE_DP = 30;
    private static final int TAB_ICON_DP = 26;
    public static final int TABS_HEIGHT_DP = 36;
    /**
     * Rows the recent section may fill; with 7 columns that caps it at 21 emoji.
     */
    private static final int RECENT_ROWS = 3;

    /**
     * Settings key under which the applied ids are stored as one comma-separated string.
     */
    private static final String PREF_APPLIED = "qrAppliedEmoji";

    /**
     * TAB_RECENT_COLOR tints the built-in tab icons and is also the initial header text color;
     * TAB_ACTIVE_COLOR fills the selection circle behind the chosen tab.
     */
    private static final int TAB_RECENT_COLOR = 0x99FFFFFF;
    private static final int TAB_ACTIVE_COLOR = 0x5CFFFFFF;

    /** Cell backdrop drawn until the emoji has a bitmap to show. */
    private static final int PLACEHOLDER_COLOR = 0x2BFFFFFF;

    /**
     * Horizontal padding at each end of the tab row.
     */
    private static final int TABS_PAD_DP = 3;

    /**
     * Subtracted from the strip height to size the selection circle, so the circle's diameter is
     * the strip height minus this many dp.
     */
    private static final int HEADER_CIRCLE_DP = 6;

    /**
     * Left and right inset of a header title, plus its top inset; HEADER_PAD_DP is also the whole
     * right margin of the title when Unlock is hidden.
     */
    private static final int HEADER_PAD_DP = 15;
    private static final int HEADER_PRESET_TOP_DP = 8;
    private static final int UNLOCK_COLOR = 0x24FFFFFF;
    private static final int UNLOCK_TEXT_PAD_DP = 10;

    /** Flat white tint applied to text-color emoji while they are drawn. */
    private static final PorterDuffColorFilter TEXT_COLOR = new PorterDuffColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);

    /**
     * Account whose settings, stickers, premium state and notification center the panel reads.
     */
    private final int account;
    private final Delegate delegate;

    /** Non-premium accounts get an Unlock button on stickerset headers. */
    private boolean premium;

    private final Grid grid;
    private final GridLayoutManager layoutManager;
    private final RecyclerAnimationScrollHelper scrollHelper;
    private final Adapter adapter = new Adapter();

    /** The sections in adapter order; each knows its first adapter position. */
    private final ArrayList<Section> sections = new ArrayList<>();
    /**
     * Total adapter rows: one header per titled section plus every document; written by reload()
     * and returned by getItemCount.
     */
    private int itemCount;

    /**
     * Column count, starting at 7 and replaced from the measured width; it also sets the
     * recent-section cap and the header span size.
     */
    private int spanCount = 7;
    private int headerColor = TAB_RECENT_COLOR;

    /** Preset ids already handed to the document fetcher, so each is requested only once. */
    private final HashSet<Long> presetsFetched = new HashSet<>();

    private final Tabs tabs;
    /**
     * True while a tab-triggered scroll runs, so onScrolled does not re-select tabs from
     * intermediate positions; cleared when the scroll goes idle or the animation helper finishes.
     */
    private boolean smoothScrolling;

    /** The applied emoji ids, newest first, persisted in the main settings. */
    @Nullable
    private ArrayList<Long> applied;
    /** The preset set; null until it has been fetched. */
    @Nullable
    private TLRPC.TL_messages_stickerSet presetSet;
    /**
     * presetsRequested makes the short-name lookup start once; presetsFailed lets presets()
     * resolve what it can once loading the set has failed; presetIds holds the ids the preset
     * section currently shows, for isPreset.
     */
    private boolean presetsRequested, presetsFailed;
    private final HashSet<Long> presetIds = new HashSet<>();
    /**
     * Set by addRecent so refreshRecent knows a rebuild is needed.
     */
    private boolean recentDirty;

    public QrEmojiPanel(Context context, int account, Delegate delegate) {
        super(context);
        this.account = account;
        this.delegate = delegate;
        // Premium state is read once here; when it is false, pack headers show Unlock.
        premium = UserConfig.getInstance(account).isPremium();

        grid = new Grid(context);
        layoutManager = new GridLayoutManager(context, spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Header rows take the whole row, so each section's emoji begin on a fresh line.
                return adapter.getItemViewType(position) == TYPE_HEADER ? spanCount : 1;
            }
        });
        grid.setLayoutManager(layoutManager);
        scrollHelper = new RecyclerAnimationScrollHelper(grid, layoutManager);
        scrollHelper.setAnimationCallback(new RecyclerAnimationScrollHelper.AnimationCallback() {
            @Override
            public void onEndAnimation() {
                smoothScrolling = false;
            }
        });
        grid.setAdapter(adapter);
        grid.setSelectorDrawableColor(0);
        // Placeholder cells with document id 0 ignore taps, so presets that are still loading
        // cannot be picked.
        grid.setOnItemClickListener((view, position) -> {
            if (view instanceof Cell) {
                Cell cell = (Cell) view;
                if (cell.document == null || cell.document.id == 0) return;
                delegate.onEmojiPicked(cell.document.id, cell.document);
            }
        });
        // No item animator: reload() refreshes everything through notifyDataSetChanged, and cells
        // animate their own press scale.
        grid.setItemAnimator(null);
        grid.setOverScrollMode(OVER_SCROLL_NEVER);
        grid.setVerticalScrollBarEnabled(false);
        // With clipping off, rows keep drawing inside whatever padding the grid is given, such as
        // space kept for the overlaid tab strip.
        grid.setClipToPadding(false);
        grid.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) smoothScrolling = false;
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // While the user scrolls, the tab follows the section that holds the topmost row
                // not hidden above the padding.
                if (!smoothScrolling) tabs.select(sectionAt(firstShownPosition()), true);
            }
        });
        addView(grid, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        tabs = new Tabs(context);
        addView(tabs, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, TABS_HEIGHT_DP, Gravity.TOP));

        // Runs once here so the adapter and tabs hold sections before the first layout.
        reload();
    }

    /**
     * Parses the stored list lazily, once; blank and non-numeric parts are skipped, so an empty or
     * damaged setting yields an empty list rather than an error. Example: "12,,x,7" gives [12, 7].
     */
    private ArrayList<Long> applied() {
        if (applied == null) {
            applied = new ArrayList<>();
            for (String part : MessagesController.getMainSettings(account).getString(PREF_APPLIED, "").split(",")) {
                try {
                    if (!part.isEmpty()) applied.add(Long.parseLong(part));
                } catch (NumberFormatException ignored) {}
            }
        }
        return applied;
    }

    /**
     * The single paint path for an emoji that may be a text-color one — shared by {@link Cell} and the
     * tabs. The tint is set only for the duration of the draw.
     */
    public static void drawEmoji(Canvas canvas, Drawable drawable) {
        boolean textColor = isTextColor(drawable);
        if (textColor) drawable.setColorFilter(TEXT_COLOR);
        drawable.draw(canvas);
        // Clearing the filter after the draw keeps the white tint from staying on the drawable for
        // later draws.
        if (textColor) drawable.setColorFilter(null);
    }

    /**
     * The adapter position of the topmost child whose top is not above the grid's top padding,
     * or 0 when there is none.
     */
    private int firstShownPosition() {
        // Scans the attached children for the smallest decorated top that is at or below the
        // padding edge; rows partly scrolled under the padding are skipped. Example: with a
        // padding of 36 and children whose tops are -10, 40 and 86, the child at 40 wins.
        int top = grid.getPaddingTop(), best = Integer.MAX_VALUE, first = -1;
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            int childTop = layoutManager.getDecoratedTop(child);
            if (childTop < top || childTop >= best) continue;
            int position = grid.getChildAdapterPosition(child);
            // Children being removed have no adapter position and are ignored.
            if (position != RecyclerView.NO_POSITION) {
                best = childTop;
                first = position;
            }
        }
        return first >= 0 ? first : 0;
    }

    private static boolean isLottie(@Nullable TLRPC.Document document) {
        // Only Lottie documents are shown; this also rejects null, which lets callers pass
        // unresolved lookups straight in.
        return document != null && "application/x-tgsticker".equals(document.mime_type);
    }

    public static boolean isTextColor(@Nullable Drawable drawable) {
        return drawable instanceof AnimatedEmojiDrawable
            && MessageObject.isTextColorEmoji(((AnimatedEmojiDrawable) drawable).getDocument());
    }

    /**
     * The preset section: the resolved documents once the set has loaded or failed, a placeholder per
     * slot before that. Preset ids with no known document are then fetched by id.
     */
    private ArrayList<TLRPC.Document> presets() {
        // The first call starts a lookup of the set by short name. The callback later delivers the
        // set or nothing, and triggers reload() either way. Once presetSet is assigned, whether
        // from the cache or from an earlier callback, a later callback returns early.
        if (presetSet == null && !presetsRequested) {
            presetsRequested = true;
            TLRPC.InputStickerSet input = new TLRPC.TL_inputStickerSetShortName();
            input.short_name = PRESETS_SET;
            TLRPC.TL_messages_stickerSet cached = MediaDataController.getInstance(account)
                .getStickerSet(input, null, false, true, set -> {
                    if (presetSet != null) return;
                    if (set != null && set.documents != null) {
                        presetSet = set;
                    } else {
                        presetsFailed = true;
                    }
                    reload();
                });
            // A cached set that has documents is used at once, so the first build can already show
            // real presets.
            if (cached != null && cached.documents != null && !cached.documents.isEmpty()) presetSet = cached;
        }

        ArrayList<TLRPC.Document> documents = new ArrayList<>(PRESETS.length);
        // Cleared on every call, so isPreset reflects only what this pass resolves.
        presetIds.clear();

        if (presetSet != null || presetsFailed) {
            /* Resolve by id so the slots follow the order of PRESETS, not the set's order. */
            HashMap<Long, TLRPC.Document> byId = new HashMap<>();
            if (presetSet != null && presetSet.documents != null) {
                for (TLRPC.Document document : presetSet.documents) {
                    if (document != null) byId.put(document.id, document);
                }
            }
            /* The snowflake slot uses the first document of the set's snowflake pack when it is among the set's documents. */
            long snow = 0;
            if (presetSet != null && presetSet.packs != null) {
                for (TLRPC.TL_stickerPack pack : presetSet.packs) {
                    // The variation selector is stripped before comparing, so the pack matches
                    // whether or not its emoticon carries one.
                    if (pack == null || pack.emoticon == null || !pack.emoticon.replace("\ufe0f", "").equals("\u2744")) continue;
                    if (pack.documents != null && !pack.documents.isEmpty()) {
                        snow = pack.documents.get(0);
                        break;
                    }
                }
            }
            for (int i = 0; i < PRESETS.length; ++i) {
                // The snowflake replaces PRESETS[PRESET_SNOW_SLOT] only when that document is
                // actually in the set; otherwise the fixed id stays.
                long id = i == PRESET_SNOW_SLOT && snow != 0 && byId.containsKey(snow) ? snow : PRESETS[i];
                TLRPC.Document document = byId.get(id);
                // Ids missing from the set fall back to any document the emoji cache already
                // knows.
                if (document == null) document = AnimatedEmojiDrawable.findDocument(account, id);
                if (document != null) {
                    documents.add(document);
                    presetIds.add(document.id);
                } else if (presetsFetched.add(id)) {
                    AnimatedEmojiDrawable.getDocumentFetcher(account).fetchDocument(id, d -> {
                        AndroidUtilities.runOnUIThread(() -> {
                            if (d != null) reload();
                        });
                    });
                }
            }
            return documents;
        }

        /* Still waiting on the set: keep one empty slot per preset so the grid does not grow later. */
        for (int i = 0; i < PRESETS.length; ++i) {
            // TL_documentEmpty carries id 0, which Cell draws as a placeholder and the click
            // listener ignores.
            documents.add(new TLRPC.TL_documentEmpty());
        }
        return documents;
    }

    /**
     * Rebuilds every section from current data and resets the adapter and tabs. Packs are
     * collected first, but the final order is presets, then recent, then packs.
     */
    private void reload() {
        MediaDataController controller = MediaDataController.getInstance(account);
        sections.clear();
        ArrayList<Section> packs = new ArrayList<>();
        ArrayList<TLRPC.TL_messages_stickerSet> sets = controller.getStickerSets(MediaDataController.TYPE_EMOJIPACKS);

        /* One section per cached emoji pack, with only its Lottie documents. */
        for (TLRPC.TL_messages_stickerSet stickerSet : sets) {
            if (stickerSet == null || stickerSet.set == null || stickerSet.documents == null) continue;
            ArrayList<TLRPC.Document> lottie = new ArrayList<>();
            for (TLRPC.Document document : stickerSet.documents) {
                if (isLottie(document)) lottie.add(document);
            }
            // Packs with no Lottie documents get neither a section nor a tab, so every pack
            // section has at least one document.
            if (!lottie.isEmpty()) packs.add(new Section(KIND_PACK, stickerSet.set.title, stickerSet.set.id, lottie));
        }

        ArrayList<TLRPC.Document> presets = presets();
        if (!presets.isEmpty()) {
            sections.add(new Section(KIND_PRESETS, LocaleController.getString(R.string.QrEmojiPresets), 0, presets));
        }

        /*
         * "Recently used": the emoji applied through this panel first, then the recent animated emoji,
         * deduplicated and capped at RECENT_ROWS rows.
         */
        ArrayList<TLRPC.Document> recent = new ArrayList<>();
        HashSet<Long> seen = new HashSet<>();
        // The cap follows the current column count, so the recent section always fills at most
        // RECENT_ROWS full rows.
        int cap = spanCount * RECENT_ROWS;
        ArrayList<Long> ids = applied();
        for (int i = 0; i < ids.size() && recent.size() < cap; ++i) {
            long id = ids.get(i);
            TLRPC.Document document = null;
            // Applied ids are matched against the preset documents first, which may include
            // documents known only through the set.
            for (TLRPC.Document d : presets) {
                if (d.id == id) {
                    document = d;
                    break;
                }
            }
            if (document == null) document = AnimatedEmojiDrawable.findDocument(account, id);
            // Ids that resolve to nothing or to non-Lottie documents are dropped, and seen keeps
            // the same emoji from appearing twice.
            if (isLottie(document) && seen.add(document.id)) recent.add(document);
        }
        for (int i = 0; i < Emoji.recentEmoji.size() && recent.size() < cap; ++i) {
            String emoji = Emoji.recentEmoji.get(i);
            if (emoji == null || !emoji.startsWith("animated_")) continue;
            try {
                // Recent animated entries have the form "animated_" plus a document id;
                // substring(9) strips that prefix, and unparsable ids are skipped.
                TLRPC.Document document = AnimatedEmojiDrawable.findDocument(account, Long.parseLong(emoji.substring(9)));
                if (isLottie(document) && seen.add(document.id)) recent.add(document);
            } catch (NumberFormatException ignored) {}
        }
        if (!recent.isEmpty()) {
            sections.add(new Section(KIND_RECENT, LocaleController.getString(R.string.RecentlyUsed), 0, recent));
        }
        sections.addAll(packs);

        // Gives each section its first position: a header row if it has a title, then its
        // documents. Example: 21 presets and 5 recent give starts of 0 and 22, and the first pack
        // starts at 28.
        int position = 0;
        for (Section section : sections) {
            section.start = position;
            position += (section.title != null ? 1 : 0) + section.documents.size();
        }
        itemCount = position;

        adapter.notifyDataSetChanged();
        tabs.setSections(sections);
        // Rebuilding the tabs clears the selection, so the section under the current top row is
        // selected again here, without animating.
        tabs.select(sectionAt(firstShownPosition()), false);
    }

    private void scrollToSection(int index) {
        // Indices outside the current sections are ignored, since tab listeners capture their
        // index when created.
        if (index < 0 || index >= sections.size()) return;
        smoothScrolling = true;
        tabs.select(index, true);
        int position = sections.get(index).start;
        int first = layoutManager.findFirstVisibleItemPosition();
        // Jumps instead of gliding when the target is not laid out and lies more than nine rows of
        // columns away, or when animations are off. Example with 7 columns: a target 70 positions
        // away and off screen jumps, one 50 away glides.
        if (layoutManager.findViewByPosition(position) == null && Math.abs(position - first) > spanCount * 9 || !SharedConfig.animationsEnabled()) {
            grid.stopScroll();
            // The direction tells the helper which way to animate the jump.
            scrollHelper.setScrollDirection(first < position ? RecyclerAnimationScrollHelper.SCROLL_DIRECTION_DOWN : RecyclerAnimationScrollHelper.SCROLL_DIRECTION_UP);
            scrollHelper.scrollToPosition(position, 0, false, true);
        } else {
            RecyclerView.SmoothScroller scroller = new LinearSmoothScroller(getContext()) {
                @Override
                public int getVerticalSnapPreference() {
                    // Snapping to start puts the section header at the top of the grid when the
                    // glide ends.
                    return SNAP_TO_START;
                }
            };
            scroller.setTargetPosition(sections.get(index).start);
            layoutManager.startSmoothScroll(scroller);
        }
    }

    /**
     * Walks back from the last section to find the last one that starts at or before position;
     * returns 0 when none matches, including when there are no sections.
     */
    private int sectionAt(int position) {
        for (int i = sections.size() - 1; i >= 0; --i) {
            if (sections.get(i).start <= position) return i;
        }
        return 0;
    }

    /**
     * Moves an applied emoji to the front of the stored list, which is deduplicated and capped at
     * {@code PRESETS.length} entries.
     */
    public void addRecent(long sticker_id) {
        // The list is written back to settings immediately as comma-separated ids, but the grid is
        // not rebuilt until refreshRecent. Example: [5, 3, 8] after adding 3 becomes [3, 5, 8].
        ArrayList<Long> ids = applied();
        ids.remove(sticker_id);
        ids.add(0, sticker_id);
        while (ids.size() > PRESETS.length) ids.remove(ids.size() - 1);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < ids.size(); ++i) {
            if (i > 0) builder.append(',');
            builder.append(ids.get(i));
        }
        MessagesController.getMainSettings(account).edit().putString(PREF_APPLIED, builder.toString()).apply();
        recentDirty = true;
    }

    /**
     * Registered for stickersDidLoad and groupStickersDidLoad; a stickersDidLoad for another
     * sticker type is ignored, and anything else rebuilds the panel.
     */
    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        /* Of the sticker loads, only the emoji packs matter here. */
        if (id == NotificationCenter.stickersDidLoad && args.length > 0 && args[0] instanceof Integer && (int) args[0] != MediaDataController.TYPE_EMOJIPACKS) return;
        reload();
    }

    public Grid getGrid() {
        return grid;
    }

    public Tabs getTabs() {
        return tabs;
    }

    /**
     * Answers from the ids resolved in the most recent presets() pass.
     */
    public boolean isPreset(long documentId) {
        return presetIds.contains(documentId);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Observers live only while attached; the reload here catches up on anything that changed
        // while the panel was detached.
        NotificationCenter.getInstance(account).addWeakObserver(this, NotificationCenter.stickersDidLoad);
        NotificationCenter.getInstance(account).addWeakObserver(this, NotificationCenter.groupStickersDidLoad);
        reload();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        NotificationCenter.getInstance(account).removeObserver(this, NotificationCenter.stickersDidLoad);
        NotificationCenter.getInstance(account).removeObserver(this, NotificationCenter.groupStickersDidLoad);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Columns are the content width divided by CELL_DP, never fewer than 5. Example: 360dp of
        // content gives 7 columns, and 200dp still gives 5.
        int spans = Math.max(5, (w - grid.getPaddingLeft() - grid.getPaddingRight()) / AndroidUtilities.dp(CELL_DP));
        if (spans != spanCount) {
            spanCount = spans;
            layoutManager.setSpanCount(spanCount);
            // The reload is posted rather than run inside the size callback; it recomputes the
            // recent cap for the new column count.
            post(this::reload);
        }
    }

    /** Reloads only if {@link #addRecent} has changed the list since the last refresh. */
    public void refreshRecent() {
        if (!recentDirty) return;
        recentDirty = false;
        reload();
    }

    public void setHeaderColor(int color) {
        // Only headers already bound are recolored here; headers bound later pick up headerColor
        // in set().
        if (headerColor == color) return;
        headerColor = color;
        for (int i = 0; i < grid.getChildCount(); ++i) {
            View view = grid.getChildAt(i);
            if (view instanceof Header) ((Header) view).title.setTextColor(color);
        }
    }

    /**
     * start is assigned by reload() after all sections are collected; a null title means the
     * section has no header row.
     */
    public static final class Section {
        final int kind;
        @Nullable
        final String title;
        final long setId;
        final ArrayList<TLRPC.Document> documents;
        int start;

        public Section(int kind, @Nullable String title, long setId, ArrayList<TLRPC.Document> documents) {
            this.kind = kind;
            this.title = title;
            this.setId = setId;
            this.documents = documents;
        }
    }

    /**
     * A RecyclerListView whose owner can paint below and above the rows through the two hooks.
     */
    public static class Grid extends RecyclerListView {
        @Nullable
        public Consumer<Canvas> beforeChildrenDraw;
        @Nullable
        public Consumer<Canvas> afterChildrenDraw;

        public Grid(Context context) {
            super(context);
        }

        @Override
        public void dispatchDraw(@NonNull Canvas canvas) {
            // With an after-hook, the rows are drawn into an offscreen layer, so the hook
            // composites over the rows alone before the layer is restored.
            int restore = afterChildrenDraw != null ? canvas.saveLayer(0, 0, getWidth(), getHeight(), null) : -1;
            if (beforeChildrenDraw != null) beforeChildrenDraw.accept(canvas);
            super.dispatchDraw(canvas);
            if (afterChildrenDraw != null) {
                afterChildrenDraw.accept(canvas);
                canvas.restoreToCount(restore);
            }
        }
    }

    /** A section's title row, with an Unlock button for sections locked to premium. */
    public final class Header extends FrameLayout {
        /**
         * The title fills the row and its right margin is adjusted in set(); unlock is toggled per
         * bind.
         */
        final TextView title;

        final TextView unlock;

        public Header(Context context) {
            super(context);

            title = new TextView(context);
            title.setTextColor(headerColor);
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            title.setTypeface(AndroidUtilities.bold());
            title.setSingleLine();
            title.setEllipsize(TextUtils.TruncateAt.END);
            title.setGravity(Gravity.CENTER_VERTICAL);
            addView(title, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP | Gravity.LEFT, HEADER_PAD_DP, HEADER_PRESET_TOP_DP, HEADER_PAD_DP, 0));

            unlock = new TextView(context);
            unlock.setTextColor(0xFFFFFFFF);
            unlock.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            unlock.setTypeface(AndroidUtilities.bold());
            unlock.setGravity(Gravity.CENTER);
            unlock.setPadding(AndroidUtilities.dp(UNLOCK_TEXT_PAD_DP), 0, AndroidUtilities.dp(UNLOCK_TEXT_PAD_DP), 0);
            unlock.setText(LocaleController.getString(R.string.Unlock));
            GradientDrawable unlockBg = new GradientDrawable();
            unlockBg.setColor(UNLOCK_COLOR);
            unlockBg.setCornerRadius(AndroidUtilities.dp(13));
            unlock.setBackground(unlockBg);
            // The button only reports the tap; what unlocking does is left to the delegate.
            unlock.setOnClickListener(v -> delegate.onUnlock());
            addView(unlock, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 26, Gravity.CENTER_VERTICAL | Gravity.RIGHT, 0, 4, 12, 0));
        }

        public void set(@Nullable String text, boolean locked) {
            // Line breaks in titles are turned into spaces to suit the single-line, ellipsized
            // title.
            title.setText(text != null ? text.replace('\n', ' ') : null);
            title.setTextColor(headerColor);
            unlock.setVisibility(locked ? VISIBLE : GONE);
            /* Keep the title clear of the Unlock button while it is shown. */
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) title.getLayoutParams();
            // The margin is the padding plus the Unlock button's footprint: a 12dp outer margin,
            // the measured text, both text paddings and 6dp of gap. At density 1 with 40px of text
            // that is 15 + 12 + 40 + 20 + 6 = 93px.
            int right = AndroidUtilities.dp(HEADER_PAD_DP) + (locked ? AndroidUtilities.dp(12) + (int) Math.ceil(unlock.getPaint().measureText(unlock.getText().toString())) + AndroidUtilities.dp(UNLOCK_TEXT_PAD_DP * 2) + AndroidUtilities.dp(6) : 0);
            if (lp.rightMargin != right) {
                lp.rightMargin = right;
                title.setLayoutParams(lp);
            }
        }
    }

    /**
     * One grid cell. The emoji drawable is registered with the cell while the cell is attached to a
     * window.
     */
    public static class Cell extends View {
        private final int account;
        @Nullable
        private String key;
        /**
         * documentId lets set() skip rebuilding the drawable when the same emoji is bound again.
         */
        private long documentId;
        @Nullable
        private TLRPC.Document document;
        @Nullable
        private AnimatedEmojiDrawable drawable;
        private final Paint placeholder = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Press progress from 0 to 1, stepped once per frame in onDraw.
         */
        private float pressK;

        /** Extra scale factors applied on top of the press response. */
        public float selectScale = 1f, cascadeScale = 1f;

        public Cell(Context context, int account) {
            super(context);
            this.account = account;
            placeholder.setColor(PLACEHOLDER_COLOR);
        }

        @Nullable
        public String getKey() {
            return key;
        }

        @Override
        public void onAttachedToWindow() {
            super.onAttachedToWindow();
            // Attaching registers the cell with the drawable so it can redraw the cell, and
            // detaching unregisters it.
            if (drawable != null) drawable.addView(this);
        }

        @Override
        public void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            if (drawable != null) drawable.removeView(this);
        }

        @Override
        public void onDraw(@NonNull Canvas canvas) {
            float targetK = isPressed() ? 1f : 0f;
            if (pressK != targetK) {
                // Each frame moves pressK 35% of the way to its target, snapping when within 0.02,
                // and invalidates until it lands. Example: going from 0 to 1 it passes 0.35, 0.58
                // and 0.72.
                pressK = Math.abs(pressK - targetK) < 0.02f ? targetK : pressK + (targetK - pressK) * 0.35f;
                invalidate();
            }

            // A full press shrinks the emoji to 80%; the select and cascade factors multiply on
            // top, and scales at or below 0.01 draw nothing.
            float scale = (1f - pressK * 0.2f) * selectScale * cascadeScale;
            if (scale <= 0.01f) return;

            // The emoji fills 78% of the cell width before scaling, and the placeholder circle has
            // a radius of 0.42 times that size.
            float size = getWidth() * 0.78f * scale;
            float cx = getWidth() / 2f, cy = getHeight() / 2f;
            /* Backdrop shown until the drawable has a bitmap. */
            if (drawable == null || drawable.getImageReceiver() == null || !drawable.getImageReceiver().hasBitmapImage()) {
                canvas.drawCircle(cx, cy, size * 0.42f, placeholder);
            }
            if (drawable != null) {
                int left = (int) (cx - size / 2), top = (int) (cy - size / 2);
                drawable.setBounds(left, top, (int) (cx + size / 2), (int) (cy + size / 2));
                QrEmojiPanel.drawEmoji(canvas, drawable);
            }
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Cells are square, sized from the width the grid gives each column.
            int side = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(side, side);
        }

        /**
         * A zero-id document clears the cell into a placeholder, and the same id with a live
         * drawable is a no-op. Otherwise the old drawable is unregistered before a new one is
         * made, which is registered only if the cell is attached.
         */
        public void set(TLRPC.Document document) {
            if (document.id == 0) {
                if (drawable != null && isAttachedToWindow()) drawable.removeView(this);
                drawable = null;
                documentId = 0;
                this.document = document;
                key = null;
                invalidate();
                return;
            }
            if (document.id == documentId && drawable != null) return;
            if (drawable != null && isAttachedToWindow()) drawable.removeView(this);
            documentId = document.id;
            this.document = document;
            // The key is the string getKey returns.
            key = "c:" + document.id;
            drawable = AnimatedEmojiDrawable.make(account, AnimatedEmojiDrawable.CACHE_TYPE_KEYBOARD, document);
            if (isAttachedToWindow()) drawable.addView(this);
            setContentDescription(document.id + "");
            invalidate();
        }

        @Override
        public void setPressed(boolean pressed) {
            // Invalidating on a change lets onDraw start the press animation.
            if (pressed != isPressed()) {
                super.setPressed(pressed);
                invalidate();
            }
        }
    }

    /**
     * The section tab strip: one icon per section — a pack's first document, the clock for the recent
     * section, a star for the preset section. A circle marks the selected tab, and the strip scrolls to
     * keep it on screen with a margin either side.
     */
    public class Tabs extends HorizontalScrollView {
        private final Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final LinearLayout content;

        @Nullable
        public BoundsDraw overDraw, underDraw;

        private int selected = -1;
        /**
         * NaN means the circle should appear at its target at once instead of gliding there.
         */
        private float circleX = Float.NaN;

        public Tabs(Context context) {
            super(context);
            setHorizontalScrollBarEnabled(false);
            setOverScrollMode(OVER_SCROLL_NEVER);
            setFillViewport(true);
            setWillNotDraw(false);

            content = new LinearLayout(context) {
                @Override
                public void dispatchDraw(@NonNull Canvas canvas) {
                    // The circle is drawn before the tab views, so the icons sit on top of it.
                    drawCircle(canvas);
                    super.dispatchDraw(canvas);
                }
            };
            content.setOrientation(LinearLayout.HORIZONTAL);
            content.setGravity(Gravity.CENTER_VERTICAL);
            content.setPadding(AndroidUtilities.dp(TABS_PAD_DP), 0, AndroidUtilities.dp(TABS_PAD_DP), 0);
            addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            circle.setColor(TAB_ACTIVE_COLOR);
        }

        private void drawCircle(Canvas canvas) {
            if (selected < 0 || selected >= content.getChildCount()) return;
            View view = content.getChildAt(selected);
            float x = view.getLeft() + view.getWidth() / 2f;
            /* Skip until the tab has been laid out. */
            if (view.getWidth() == 0) return;
            /* Exponential smoothing turns a jump across many tabs into a glide. */
            if (Float.isNaN(circleX)) circleX = x;
            else if (circleX != x) {
                float d = x - circleX;
                // Each frame moves the circle 30% of the way to the target, snapping when within
                // half a pixel. Example: a target 100px away is reached through 30, 51 and 65.7.
                circleX = Math.abs(d) < 0.5f ? x : circleX + d * 0.3f;
                content.invalidate();
            }
            float radius = (getHeight() - AndroidUtilities.dp(HEADER_CIRCLE_DP)) / 2f;
            canvas.drawCircle(circleX, content.getHeight() / 2f, radius, circle);
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            // The bounds follow getScrollX, so the hooks paint over the visible window rather than
            // the scrolled content.
            if (underDraw != null) underDraw.draw(canvas, getScrollX(), 0, getScrollX() + getWidth(), getHeight());
            super.draw(canvas);
            if (overDraw != null) overDraw.draw(canvas, getScrollX(), 0, getScrollX() + getWidth(), getHeight());
        }

        public void select(int index, boolean scroll) {
            // Re-selecting the current index, or an index out of range, does nothing, so frequent
            // onScrolled calls cost little.
            if (index == selected || index < 0 || index >= content.getChildCount()) return;
            selected = index;
            // Without scrolling, NaN makes the circle jump straight to the new tab.
            if (!scroll) circleX = Float.NaN;
            View view = content.getChildAt(index);
            // Keeps 30dp on each side of the tab visible, scrolling only as far as needed on the
            // side where it is hidden.
            int left = view.getLeft() - AndroidUtilities.dp(30), right = view.getRight() + AndroidUtilities.dp(30);
            if (left < getScrollX()) {
                if (scroll) smoothScrollTo(left, 0);
                else scrollTo(left, 0);
            } else if (right > getScrollX() + getWidth()) {
                if (scroll) smoothScrollTo(right - getWidth(), 0);
                else scrollTo(right - getWidth(), 0);
            }
            content.invalidate();
        }

        public void setSections(ArrayList<Section> sections) {
            content.removeAllViews();
            for (int i = 0; i < sections.size(); ++i) {
                Section section = sections.get(i);
                // A pack tab shows its section's first document, which always exists because empty
                // packs get no section; other kinds use a static icon.
                Tab tab = new Tab(getContext(), section.kind, section.kind == KIND_PACK ? section.documents.get(0) : null);
                final int index = i;
                // The index is captured per tab; setSections runs on every reload, so tabs are
                // rebuilt whenever the positions change.
                tab.setOnClickListener(v -> scrollToSection(index));
                tab.setContentDescription(section.title);
                content.addView(tab, new LinearLayout.LayoutParams(AndroidUtilities.dp(TAB_SIZE_DP + 4), AndroidUtilities.dp(TAB_SIZE_DP)));
            }
            selected = -1;
            circleX = Float.NaN;
        }
    }

    /** One tab icon: the clock or star, or a pack's own animated icon. */
    public final class Tab extends View {
        @Nullable
        private final AnimatedEmojiDrawable document;
        @Nullable
        private final Drawable drawable;
        private boolean pressed;
        private float pressK;

        public Tab(Context context, int kind, @Nullable TLRPC.Document document) {
            super(context);
            if (document != null) {
                // Pack tabs animate their document's emoji, registered with the tab while it is
                // attached.
                this.document = AnimatedEmojiDrawable.make(account, 5, document);
                drawable = null;
            } else {
                this.document = null;
                // Preset tabs get the favorites icon and recent tabs the clock; mutate() keeps the
                // tint on this copy.
                drawable = ContextCompat.getDrawable(context, kind == KIND_PRESETS ? R.drawable.emoji_tabs_faves : R.drawable.msg_emoji_recent).mutate();
                drawable.setColorFilter(new PorterDuffColorFilter(TAB_RECENT_COLOR, PorterDuff.Mode.SRC_IN));
            }
        }

        @Override
        public void onAttachedToWindow() {
            super.onAttachedToWindow();
            if (document != null) document.addView(this);
        }

        @Override
        public void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            if (document != null) document.removeView(this);
        }

        @Override
        public void onDraw(@NonNull Canvas canvas) {
            float targetK = pressed ? 1f : 0f;
            if (pressK != targetK) {
                pressK = Math.abs(pressK - targetK) < 0.02f ? targetK : pressK + (targetK - pressK) * 0.35f;
                invalidate();
            }
            // Pressing shrinks the icon by up to 15%, eased out; at full press a 26dp icon draws
            // at about 22.1dp.
            float size = AndroidUtilities.dp(TAB_ICON_DP) * (1f - CubicBezierInterpolator.EASE_OUT.getInterpolation(pressK) * 0.15f);
            int left = (int) (getWidth() / 2f - size / 2), top = (int) (getHeight() / 2f - size / 2);
            Drawable icon = document != null ? document : drawable;
            if (icon != null) {
                icon.setBounds(left, top, (int) (left + size), (int) (top + size));
                QrEmojiPanel.drawEmoji(canvas, icon);
            }
        }

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouchEvent(MotionEvent event) {
            // The pressed flag is tracked by hand for the shrink animation, and the event still
            // goes to the View's own handling so the click listener fires.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    pressed = true;
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    pressed = false;
                    invalidate();
                    break;
            }
            return super.onTouchEvent(event);
        }
    }

    /**
     * Serves the flat list that reload() lays out in sections, taking its count from itemCount and
     * mapping positions through sectionAt.
     */
    public final class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Adapter() {}

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;
            if (viewType == TYPE_HEADER) {
                view = new Header(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(44)));
            } else {
                view = new Cell(parent.getContext(), account);
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return new RecyclerView.ViewHolder(view) {};
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bind(holder, position);
        }

        /**
         * Maps the position to its section, then to an index inside it by skipping the header row.
         * Example: position 25 in a titled section starting at 22 binds document 2.
         */
        private void bind(@NonNull RecyclerView.ViewHolder holder, int position) {
            Section section = sections.get(sectionAt(position));
            if (holder.getItemViewType() == TYPE_HEADER) {
                ((Header) holder.itemView).set(section.title, !premium && section.kind == KIND_PACK);
            } else {
                int index = position - section.start - (section.title != null ? 1 : 0);
                ((Cell) holder.itemView).set(section.documents.get(index));
            }
        }

        /**
         * The first position of a titled section is its header, and every other position is an
         * emoji.
         */
        @Override
        public int getItemViewType(int position) {
            Section section = sections.get(sectionAt(position));
            return section.title != null && position == section.start ? TYPE_HEADER : TYPE_EMOJI;
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }
    }
}
