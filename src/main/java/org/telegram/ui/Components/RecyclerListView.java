package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.ui.ActionBar.Theme;

/**
 * A RecyclerView that reports taps and long presses on its items (with the touch point inside the
 * item), draws a press selector behind the touched item, shows an empty view while the adapter has
 * no rows, and can group its rows into sections drawn on rounded cards.
 */
public class RecyclerListView extends RecyclerView {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemClickListenerExtended {
        default boolean hasDoubleTap(View view, int position) {
            return false;
        }

        default void onDoubleTap(View view, int position, float x, float y) {
        }

        void onItemClick(View view, int position, float x, float y);
    }

    public interface OnItemLongClickListener {
        boolean onItemClick(View view, int position);
    }

    public interface OnItemLongClickListenerExtended {
        boolean onItemClick(View view, int position, float x, float y);

        default void onMove(float dx, float dy) {
        }

        default void onLongClickRelease() {
        }
    }

    /** An adapter that tells which rows can be pressed; the others get no selector and no clicks. */
    public abstract static class SelectionAdapter extends RecyclerView.Adapter {
        public abstract boolean isEnabled(RecyclerView.ViewHolder holder);
    }

    /** An adapter that can name the letter of a position and map a fast-scroll progress to a position. */
    public abstract static class FastScrollAdapter extends SelectionAdapter {
        public abstract String getLetter(int position);

        /** Writes the adapter position and the pixel offset into it for the given progress (0..1). */
        public abstract void getPositionForScrollProgress(RecyclerListView listView, float progress, int[] position);
    }

    /**
     * An adapter whose rows are given per section: the flat positions the list sees are the rows of
     * section 0, then of section 1, and so on. The counts are read once and cached until the data
     * changes (notifyDataSetChanged), so getItemCount and the position mapping stay cheap.
     */
    public abstract static class SectionsAdapter extends FastScrollAdapter {

        private int[] sectionStarts;
        private int count = -1;

        public SectionsAdapter() {
            registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    cleanupCache();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    cleanupCache();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    cleanupCache();
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    cleanupCache();
                }
            });
        }

        private void cleanupCache() {
            sectionStarts = null;
            count = -1;
        }

        private void ensureCache() {
            if (sectionStarts != null) {
                return;
            }
            int sections = getSectionCount();
            sectionStarts = new int[sections + 1];
            int total = 0;
            for (int i = 0; i < sections; i++) {
                sectionStarts[i] = total;
                total += getCountForSection(i);
            }
            sectionStarts[sections] = total;
            count = total;
        }

        @Override
        public int getItemCount() {
            ensureCache();
            return count;
        }

        /** The section holding the flat position, or -1 when the position is past every section. */
        public final int getSectionForPosition(int position) {
            ensureCache();
            if (position < 0 || position >= count) {
                return -1;
            }
            int lo = 0, hi = sectionStarts.length - 2;
            while (lo < hi) {
                int mid = (lo + hi + 1) >>> 1;
                if (sectionStarts[mid] <= position) {
                    lo = mid;
                } else {
                    hi = mid - 1;
                }
            }
            // Skip empty sections that start at the same flat position.
            while (lo + 1 < sectionStarts.length - 1 && sectionStarts[lo + 1] <= position) {
                lo++;
            }
            return lo;
        }

        /** The row inside its section of the flat position, or -1 when it is past every section. */
        public final int getPositionInSectionForPosition(int position) {
            int section = getSectionForPosition(position);
            return section < 0 ? -1 : position - sectionStarts[section];
        }

        @Override
        public final int getItemViewType(int position) {
            return getItemViewType(getSectionForPosition(position), getPositionInSectionForPosition(position));
        }

        @Override
        public final boolean isEnabled(RecyclerView.ViewHolder holder) {
            int position = holder.getAdapterPosition();
            return isEnabled(holder, getSectionForPosition(position), getPositionInSectionForPosition(position));
        }

        @Override
        public final void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            onBindViewHolder(getSectionForPosition(position), getPositionInSectionForPosition(position), holder);
        }

        public abstract int getSectionCount();

        public abstract int getCountForSection(int section);

        public abstract boolean isEnabled(RecyclerView.ViewHolder holder, int section, int row);

        public abstract int getItemViewType(int section, int position);

        public abstract Object getItem(int section, int position);

        public abstract void onBindViewHolder(int section, int position, RecyclerView.ViewHolder holder);

        /** A view for the section's header, reusing the given one when it is not null. */
        public abstract View getSectionHeaderView(int section, View view);
    }

    /**
     * Implemented by an adapter whose rows split into sections: a row for which isSectionBreak is
     * true (a shadow or info row) ends the card of the rows above it.
     */
    public interface SectionBreaks {
        boolean isSectionBreak(int position);
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public Holder(@NonNull View itemView) {
            super(itemView);
        }
    }

    private OnItemClickListener onItemClickListener;
    private OnItemClickListenerExtended onItemClickListenerExtended;
    private OnItemLongClickListener onItemLongClickListener;
    private OnItemLongClickListenerExtended onItemLongClickListenerExtended;

    private View emptyView;
    private boolean animateEmptyView;
    private boolean instantClick;

    private final Drawable selectorDrawable;
    private final Rect selectorRect = new Rect();
    private int selectorRadius;
    private int selectorColor;
    private View pressedChild;
    private int pressedPosition = NO_POSITION;
    private boolean longPressActive;
    private float lastTouchX, lastTouchY;
    private final GestureDetector gestureDetector;

    private boolean sections;
    private boolean sectionsDrawBackground;
    private int sectionBackgroundColor;
    private final Paint sectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF sectionRect = new RectF();

    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    protected final Theme.ResourcesProvider resourcesProvider;

    public RecyclerListView(Context context) {
        this(context, null);
    }

    public RecyclerListView(Context context, Theme.ResourcesProvider resourcesProvider) {
        super(context);
        this.resourcesProvider = resourcesProvider;
        selectorColor = Theme.getColor(Theme.key_listSelector, resourcesProvider);
        sectionBackgroundColor = Theme.getColor(Theme.key_windowBackgroundWhite, resourcesProvider);
        selectorDrawable = new GradientDrawable();
        updateSelector();
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (pressedChild != null && !longPressActive) {
                    performItemClick(pressedChild, pressedPosition, e.getX() - pressedChild.getX(), e.getY() - pressedChild.getY());
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (pressedChild == null || pressedPosition == NO_POSITION) {
                    return;
                }
                boolean handled = false;
                float x = e.getX() - pressedChild.getX(), y = e.getY() - pressedChild.getY();
                if (onItemLongClickListenerExtended != null) {
                    handled = onItemLongClickListenerExtended.onItemClick(pressedChild, pressedPosition, x, y);
                } else if (onItemLongClickListener != null) {
                    handled = onItemLongClickListener.onItemClick(pressedChild, pressedPosition);
                }
                if (handled) {
                    longPressActive = true;
                    pressedChild.performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS);
                    clearSelector();
                }
            }
        });
        addOnItemTouchListener(new OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                onListTouch(e);
                return longPressActive && onItemLongClickListenerExtended != null && e.getActionMasked() != MotionEvent.ACTION_DOWN;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                onListTouch(e);
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                if (disallowIntercept) {
                    clearSelector();
                }
            }
        });
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull State state) {
                outRect.left = outRect.right = getSectionsHorizontalInset();
            }

            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull State state) {
                if (sections && sectionsDrawBackground) {
                    drawSections(c);
                }
            }
        });
    }

    private void onListTouch(MotionEvent e) {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            longPressActive = false;
            lastTouchX = e.getX();
            lastTouchY = e.getY();
            View child = findChildViewUnder(e.getX(), e.getY());
            pressedChild = null;
            pressedPosition = NO_POSITION;
            if (child != null && child.isEnabled() && isPressable(child)) {
                pressedChild = child;
                pressedPosition = getChildAdapterPosition(child);
                if (instantClick) {
                    showSelector(child);
                } else {
                    postDelayed(showSelectorRunnable, ViewConfiguration.getTapTimeout());
                }
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (longPressActive && onItemLongClickListenerExtended != null) {
                onItemLongClickListenerExtended.onMove(e.getX() - lastTouchX, e.getY() - lastTouchY);
            }
            lastTouchX = e.getX();
            lastTouchY = e.getY();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (longPressActive && onItemLongClickListenerExtended != null) {
                onItemLongClickListenerExtended.onLongClickRelease();
            }
            if (action == MotionEvent.ACTION_UP && pressedChild != null && !longPressActive && selectorRect.isEmpty()) {
                showSelector(pressedChild);
            }
            postDelayed(this::clearSelector, action == MotionEvent.ACTION_UP ? ViewConfiguration.getPressedStateDuration() : 0);
        }
        if (pressedChild != null && action == MotionEvent.ACTION_MOVE && getScrollState() == SCROLL_STATE_DRAGGING) {
            pressedChild = null;
            clearSelector();
        }
        gestureDetector.onTouchEvent(e);
    }

    private final Runnable showSelectorRunnable = () -> {
        if (pressedChild != null) {
            showSelector(pressedChild);
        }
    };

    private boolean isPressable(View child) {
        Adapter adapter = getAdapter();
        if (adapter instanceof SelectionAdapter) {
            ViewHolder holder = getChildViewHolder(child);
            return holder != null && ((SelectionAdapter) adapter).isEnabled(holder);
        }
        return true;
    }

    private void performItemClick(View child, int position, float x, float y) {
        if (position == NO_POSITION) {
            return;
        }
        if (onItemClickListenerExtended != null) {
            onItemClickListenerExtended.onItemClick(child, position, x, y);
        } else if (onItemClickListener != null) {
            onItemClickListener.onItemClick(child, position);
        } else {
            return;
        }
        child.playSoundEffect(android.view.SoundEffectConstants.CLICK);
    }

    private void showSelector(View child) {
        removeCallbacks(showSelectorRunnable);
        Integer rowColor = getSelectorColor(getChildAdapterPosition(child));
        ((GradientDrawable) selectorDrawable).setColor(rowColor != null ? rowColor : selectorColor);
        selectorRect.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
        selectorDrawable.setBounds(selectorRect);
        invalidate();
    }

    private void clearSelector() {
        removeCallbacks(showSelectorRunnable);
        selectorRect.setEmpty();
        invalidate();
    }

    private void updateSelector() {
        GradientDrawable drawable = (GradientDrawable) selectorDrawable;
        drawable.setColor(selectorColor);
        drawable.setCornerRadius(selectorRadius);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        drawPinnedHeader(canvas);
        drawFastScroll(canvas);
        // Drawn over the rows, which paint opaque backgrounds of their own.
        if (!selectorRect.isEmpty() && selectorColor != 0) {
            selectorDrawable.draw(canvas);
        }
    }

    /** Draws a rounded card behind each run of rows between section breaks. */
    private void drawSections(Canvas canvas) {
        Adapter adapter = getAdapter();
        SectionBreaks breaks = adapter instanceof SectionBreaks ? (SectionBreaks) adapter : null;
        sectionPaint.setColor(sectionBackgroundColor);
        float radius = AndroidUtilities.dp(16);
        float top = Float.NaN, bottom = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = getChildAdapterPosition(child);
            boolean isBreak = position == NO_POSITION || breaks != null && breaks.isSectionBreak(position);
            if (isBreak) {
                if (!Float.isNaN(top)) {
                    drawSection(canvas, top, bottom, radius);
                    top = Float.NaN;
                }
                continue;
            }
            if (Float.isNaN(top)) {
                top = child.getY();
            }
            bottom = child.getY() + child.getHeight();
        }
        if (!Float.isNaN(top)) {
            drawSection(canvas, top, bottom, radius);
        }
    }

    private void drawSection(Canvas canvas, float top, float bottom, float radius) {
        if (topBottomSections && getChildCount() > 0 && getAdapter() != null) {
            View first = getChildAt(0), last = getChildAt(getChildCount() - 1);
            if (getChildAdapterPosition(first) == 0 && top <= first.getY()) top = Math.min(top, 0);
            if (getChildAdapterPosition(last) == getAdapter().getItemCount() - 1 && bottom >= last.getY() + last.getHeight()) bottom = Math.max(bottom, getHeight());
        }
        sectionRect.set(getPaddingLeft() + getSectionsHorizontalInset(), top, getWidth() - getPaddingRight() - getSectionsHorizontalInset(), bottom);
        canvas.drawRoundRect(sectionRect, radius, radius, sectionPaint);
    }

    /** Horizontal space between the list's side and a section card, also used to inset the rows. */
    public int getSectionsHorizontalInset() {
        return sections ? AndroidUtilities.dp(12) : 0;
    }

    private void checkIfEmpty() {
        if (hidden || emptyView == null || getAdapter() == null) {
            return;
        }
        if (getAdapter() instanceof SectionsAdapter) {
            ((SectionsAdapter) getAdapter()).cleanupCache();
        }
        boolean empty = getAdapter().getItemCount() == 0;
        int visibility = empty ? VISIBLE : GONE;
        if (emptyView.getVisibility() == visibility && !(animateEmptyView && empty && getVisibility() == VISIBLE)) {
            return;
        }
        if (animateEmptyView) {
            emptyView.animate().cancel();
            if (empty) {
                emptyView.setAlpha(0f);
                emptyView.setVisibility(VISIBLE);
                emptyView.animate().alpha(1f).setDuration(150).start();
            } else {
                emptyView.animate().alpha(0f).setDuration(150).withEndAction(() -> emptyView.setVisibility(GONE)).start();
            }
        } else {
            emptyView.setVisibility(visibility);
        }
        setVisibility(empty ? INVISIBLE : VISIBLE);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter old = getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        checkIfEmpty();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListenerExtended listener) {
        onItemClickListenerExtended = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListenerExtended listener) {
        onItemLongClickListenerExtended = listener;
    }

    public void setEmptyView(View view) {
        if (emptyView == view) {
            return;
        }
        if (emptyView != null) {
            emptyView.animate().cancel();
        }
        emptyView = view;
        checkIfEmpty();
    }

    public View getEmptyView() {
        return emptyView;
    }

    /** Fades the empty view in and out instead of switching it (one fade kind, whatever the type). */
    public void setAnimateEmptyView(boolean animate, int animationType) {
        animateEmptyView = animate;
    }

    /** Shows the press selector at once on touch down, not after the tap timeout. */
    public void setInstantClick(boolean value) {
        instantClick = value;
    }

    public void setSelectorDrawableColor(int color) {
        selectorColor = color;
        updateSelector();
        invalidate();
    }

    public void setSelectorRadius(int radius) {
        selectorRadius = radius;
        updateSelector();
        invalidate();
    }

    /** Groups the rows into sections, split at the adapter's section breaks. */
    public void setSections() {
        setSections(true);
    }

    public void setSections(boolean value) {
        if (sections == value) {
            return;
        }
        sections = value;
        invalidateItemDecorations();
        invalidate();
    }

    public boolean hasSections() {
        return sections;
    }

    /** With sections on, draws each section on a rounded card of the section colour. */
    public void setSectionsDrawBackground(boolean value) {
        sectionsDrawBackground = value;
        invalidate();
    }

    private boolean hidden;
    private int sectionsType;
    private View pinnedHeader;
    private boolean fastScrollVisible;
    private boolean fastScrollDragging;
    private float fastScrollY;
    private final Paint fastScrollPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final android.text.TextPaint fastScrollTextPaint = new android.text.TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final int[] fastScrollPosition = new int[2];

    /** Hides the list (and its empty view) until show(), whatever its rows. */
    public void hide() {
        hidden = true;
        setVisibility(GONE);
        if (emptyView != null) {
            emptyView.animate().cancel();
            emptyView.setVisibility(GONE);
        }
    }

    /** Shows the list again after hide(): the rows, or the empty view when there are none. */
    public void show() {
        hidden = false;
        setVisibility(VISIBLE);
        if (emptyView != null) {
            emptyView.setVisibility(GONE);
        }
        checkIfEmpty();
    }

    /**
     * 0: plain rows. Otherwise, with a SectionsAdapter, the header of the section at the top stays
     * pinned over the rows until the next section's rows push it up.
     */
    public void setSectionsType(int type) {
        sectionsType = type;
        pinnedHeader = null;
        invalidate();
    }

    /** Shows a fast-scroll strip on the end side while a FastScrollAdapter is set. */
    public void setFastScrollVisible(boolean visible) {
        if (fastScrollVisible == visible) return;
        fastScrollVisible = visible;
        fastScrollDragging = false;
        invalidate();
    }

    private void drawPinnedHeader(Canvas canvas) {
        if (sectionsType == 0 || !(getAdapter() instanceof SectionsAdapter) || getChildCount() == 0) {
            return;
        }
        SectionsAdapter adapter = (SectionsAdapter) getAdapter();
        View first = null;
        int firstPosition = NO_POSITION;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = getChildAdapterPosition(child);
            if (position != NO_POSITION && child.getBottom() > getPaddingTop() && (first == null || child.getTop() < first.getTop())) {
                first = child;
                firstPosition = position;
            }
        }
        if (first == null) return;
        int section = adapter.getSectionForPosition(firstPosition);
        if (section < 0) return;
        View header = adapter.getSectionHeaderView(section, pinnedHeader);
        if (header == null) return;
        pinnedHeader = header;
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        int top = getPaddingTop();
        // the first row of the next section pushes the header up
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = getChildAdapterPosition(child);
            if (position != NO_POSITION && adapter.getSectionForPosition(position) > section && child.getTop() < top + header.getMeasuredHeight() && child.getTop() >= getPaddingTop()) {
                top = Math.min(top, child.getTop() - header.getMeasuredHeight());
            }
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), top);
        header.draw(canvas);
        canvas.restore();
    }

    private boolean canFastScroll() {
        return fastScrollVisible && !hidden && getAdapter() instanceof FastScrollAdapter && getAdapter().getItemCount() > 0;
    }

    private boolean inFastScrollStrip(float x) {
        int strip = AndroidUtilities.dp(32);
        return LocaleController.isRTL ? x < strip : x > getWidth() - strip;
    }

    private void drawFastScroll(Canvas canvas) {
        if (!canFastScroll()) return;
        int range = computeVerticalScrollRange() - computeVerticalScrollExtent();
        float progress = fastScrollDragging ? fastScrollY : range > 0 ? computeVerticalScrollOffset() / (float) range : 0f;
        float top = getPaddingTop() + AndroidUtilities.dp(8), bottom = getHeight() - getPaddingBottom() - AndroidUtilities.dp(8);
        float cy = top + (bottom - top) * Math.max(0f, Math.min(1f, progress));
        float cx = LocaleController.isRTL ? AndroidUtilities.dp(14) : getWidth() - AndroidUtilities.dp(14);
        int color = Theme.getColor(Theme.key_windowBackgroundWhiteGrayText, resourcesProvider);
        fastScrollPaint.setColor(color);
        fastScrollPaint.setAlpha(fastScrollDragging ? 255 : 110);
        float w = AndroidUtilities.dp(3), h = AndroidUtilities.dp(fastScrollDragging ? 36 : 28);
        canvas.drawRoundRect(cx - w, cy - h / 2, cx + w, cy + h / 2, w, w, fastScrollPaint);
        if (fastScrollDragging) {
            // the letter of the row being scrolled to, in a bubble beside the thumb
            String letter = ((FastScrollAdapter) getAdapter()).getLetter(fastScrollPosition[0]);
            if (letter != null && letter.length() > 0) {
                float bx = LocaleController.isRTL ? cx + AndroidUtilities.dp(40) : cx - AndroidUtilities.dp(40);
                float r = AndroidUtilities.dp(22);
                fastScrollPaint.setColor(Theme.getColor(Theme.key_featuredStickers_addButton, resourcesProvider));
                canvas.drawCircle(bx, cy, r, fastScrollPaint);
                fastScrollTextPaint.setColor(0xffffffff);
                fastScrollTextPaint.setTextSize(AndroidUtilities.dp(22));
                fastScrollTextPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(letter, bx, cy - (fastScrollTextPaint.descent() + fastScrollTextPaint.ascent()) / 2, fastScrollTextPaint);
            }
        }
    }

    private void fastScrollTo(float y) {
        float top = getPaddingTop() + AndroidUtilities.dp(8), bottom = getHeight() - getPaddingBottom() - AndroidUtilities.dp(8);
        fastScrollY = Math.max(0f, Math.min(1f, (y - top) / Math.max(1f, bottom - top)));
        ((FastScrollAdapter) getAdapter()).getPositionForScrollProgress(this, fastScrollY, fastScrollPosition);
        if (getLayoutManager() instanceof androidx.recyclerview.widget.LinearLayoutManager) {
            ((androidx.recyclerview.widget.LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(fastScrollPosition[0], -fastScrollPosition[1]);
        } else {
            scrollToPosition(fastScrollPosition[0]);
        }
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN && canFastScroll() && inFastScrollStrip(e.getX())) {
            fastScrollDragging = true;
            fastScrollTo(e.getY());
            return true;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (fastScrollDragging) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    fastScrollTo(e.getY());
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    fastScrollDragging = false;
                    invalidate();
                    break;
            }
            return true;
        }
        return super.onTouchEvent(e);
    }

    /** The press highlight's colour for the row at position; null keeps the list's own (setSelectorDrawableColor). */
    public Integer getSelectorColor(int position) {
        return null;
    }

    /** A section card that holds the first (last) row runs up to the list's top (down to its bottom) edge. */
    public boolean topBottomSections;

    /** Selector kinds: 0 a plain rectangle; a larger type rounds its corners by that many dp. */
    public void setSelectorType(int type) {
        setSelectorRadius(AndroidUtilities.dp(type));
    }

    /** With sections on, whether the child is cut at its section card's sides. */
    public boolean shouldClipChildToSection(View child) {
        return true;
    }

    @Override
    public boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (!sections || !sectionsDrawBackground || !shouldClipChildToSection(child)) {
            return super.drawChild(canvas, child, drawingTime);
        }
        int save = canvas.save();
        canvas.clipRect(getPaddingLeft() + getSectionsHorizontalInset(), child.getTop(), getWidth() - getPaddingRight() - getSectionsHorizontalInset(), child.getBottom());
        boolean result = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(save);
        return result;
    }

    /** Whether glass captures of this list also draw its section decorations. */
    public boolean captureSectionsDecoratorAllowed;

    public void setCaptureSectionsDecoratorAllowed(boolean allowed) {
        captureSectionsDecoratorAllowed = allowed;
    }
}
