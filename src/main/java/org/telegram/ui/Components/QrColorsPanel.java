/*
 * Shows a grid of selectable peer colors under a header, drawn inside a rounded rectangle that
 * grows from a given start rectangle to the full panel bounds. The owner calls setColors to fill
 * the list, setMorph to drive the grow animation, and optionally setGlass to draw a blurred
 * background behind the content. A tap on a cell updates the shared selectedId, refreshes the
 * visible cells' rings and reports the color through Delegate. Until the morph progress reaches 1,
 * touches are not handled.
 */
package org.telegram.ui.Components;

import static org.telegram.messenger.AndroidUtilities.dp;
import static org.telegram.messenger.AndroidUtilities.dpf2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.messenger.Utilities;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.blur3.drawable.BlurredBackgroundDrawable;

/**
 * Morphing container for the color grid; the morph state fields and the color list are read both
 * by the panel's drawing and by the adapter.
 */
public class QrColorsPanel extends FrameLayout {

    private static final int COLUMNS = 6;

    private static final int ROW_HEIGHT_DP = 62;
    private static final int HEADER_HEIGHT_DP = 44;
    private static final int SIDE_PADDING_DP = 10;
    private static final int RADIUS_DP = 32;

    public interface Delegate {
        void onColorSelected(MessagesController.PeerColor color);
    }

    private final Delegate delegate;
    private final boolean isDark;

    private final TextView headerView;
    private final RecyclerListView listView;
    private final Adapter adapter = new Adapter();

    private final ArrayList<MessagesController.PeerColor> colors = new ArrayList<>();
    /**
     * Id of the highlighted color, or -1 when none; the adapter reads it on every bind, so cells
     * scrolled into view later still show the right ring.
     */
    private int selectedId = -1;

    // morph from fromRect/fromRadius to the full panel bounds, progress 0 -> 1
    private final RectF fromRect = new RectF();
    /**
     * Scratch rectangle recomputed in every dispatchDraw; it holds the interpolated bounds used
     * for both the glass and the clip.
     */
    private final RectF currentRect = new RectF();
    private final Path clipPath = new Path();
    private float fromRadius;
    private float progress;

    @Nullable
    private BlurredBackgroundDrawable glass;

    /**
     * The delegate is called on every tap, including a tap on the already selected color.
     */
    public QrColorsPanel(Context context, boolean isDark, Delegate delegate) {
        super(context);
        this.isDark = isDark;
        this.delegate = delegate;

        // Needed so the panel's own drawing runs even though the panel has no background of its
        // own.
        setWillNotDraw(false);
        setClipChildren(false);

        headerView = new TextView(context);
        headerView.setText(LocaleController.getString(R.string.QrProfileColors).toUpperCase());
        headerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        headerView.setTypeface(AndroidUtilities.bold());
        headerView.setTextColor(isDark ? 0x99FFFFFF : 0x8C000000);
        headerView.setGravity(Gravity.CENTER);
        addView(headerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, HEADER_HEIGHT_DP, Gravity.TOP));

        listView = new RecyclerListView(context);
        listView.setLayoutManager(new GridLayoutManager(context, COLUMNS));
        listView.setAdapter(adapter);
        // Without an item animator, notifyDataSetChanged swaps cells at once rather than fading
        // them.
        listView.setItemAnimator(null);
        listView.setPadding(dp(SIDE_PADDING_DP), 0, dp(SIDE_PADDING_DP), 0);
        listView.setClipToPadding(false);
        listView.setOnItemClickListener((view, position) -> {
            // Guards against positions that no longer match the list, for example after setColors
            // shrank it.
            if (position < 0 || position >= colors.size()) return;
            MessagesController.PeerColor color = colors.get(position);
            setSelected(color.id, true);
            delegate.onColorSelected(color);
        });
        // The top margin equals the header height, so the grid starts right below the header.
        addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP, 0, HEADER_HEIGHT_DP, 0, 0));
    }

    @Override
    public void dispatchDraw(@androidx.annotation.NonNull Canvas canvas) {
        // At progress 0 the rectangle equals fromRect; at progress 1 it covers the whole panel
        // from (0,0) to its width and height.
        currentRect.set(
            AndroidUtilities.lerp(fromRect.left, 0, progress),
            AndroidUtilities.lerp(fromRect.top, 0, progress),
            AndroidUtilities.lerp(fromRect.right, getWidth(), progress),
            AndroidUtilities.lerp(fromRect.bottom, getHeight(), progress)
        );
        // The corner radius moves the same way, from fromRadius to 32dp.
        float radius = AndroidUtilities.lerp(fromRadius, dp(RADIUS_DP), progress);

        if (glass != null) {
            glass.setBounds((int) currentRect.left, (int) currentRect.top, (int) currentRect.right, (int) currentRect.bottom);
            glass.setRadius(radius);
            glass.draw(canvas);
        }

        // The path is rewound rather than recreated, so each frame reuses the same object;
        // children are clipped to the same shape the glass fills.
        clipPath.rewind();
        clipPath.addRoundRect(currentRect, radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While morphing, returning false lets the touch fall through to views below; once fully
        // open, every event is consumed, even where no child handles it.
        if (progress < 1f) return false;
        super.dispatchTouchEvent(event);
        return true;
    }

    /**
     * Worked example: 13 colors give rows = (13 + 5) / 6 = 3 and height = dp(56) + 3 * dp(62) =
     * dp(242); availableHeight is added and the sum is capped at maxHeight.
     */
    public int getPreferredHeight(int availableHeight, int maxHeight) {
        int rows = (colors.size() + COLUMNS - 1) / COLUMNS;
        int height = dp(56) + rows * dp(ROW_HEIGHT_DP);
        return Math.min(height + availableHeight, maxHeight);
    }

    /**
     * Bottom padding keeps the last row above the inset plus 12dp; clipToPadding false lets rows
     * still scroll under that area.
     */
    public void setBottomInset(int inset) {
        listView.setPadding(dp(SIDE_PADDING_DP), 0, dp(SIDE_PADDING_DP), inset + dp(12));
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setColors(@Nullable MessagesController.PeerColors peerColors, int selectedId) {
        colors.clear();
        if (peerColors != null) {
            for (MessagesController.PeerColor color : peerColors.colors) {
                if (!color.hidden) {
                    colors.add(color);
                }
            }
        }
        this.selectedId = selectedId;
        adapter.notifyDataSetChanged();
    }

    /**
     * Passing null stops drawing the blurred background.
     */
    public void setGlass(BlurredBackgroundDrawable glass) {
        this.glass = glass;
        invalidate();
    }

    /**
     * Content fades in only over the last part of the morph: alpha = (progress - 0.35) / 0.65,
     * kept within 0 and 1, so progress 0.35 gives 0, 0.675 gives 0.5 and 1 gives 1. At progress 0
     * the panel is set to GONE.
     */
    public void setMorph(RectF fromRect, float fromRadius, float progress) {
        this.fromRect.set(fromRect);
        this.fromRadius = fromRadius;
        this.progress = progress;
        float alpha = Utilities.clamp((progress - 0.35f) / 0.65f, 1f, 0f);
        headerView.setAlpha(alpha);
        listView.setAlpha(alpha);
        setVisibility(progress > 0 ? View.VISIBLE : View.GONE);
        invalidate();
    }

    /**
     * Only cells attached to the list are updated here; cells bound later take the value from
     * selectedId.
     */
    public void setSelected(int id, boolean animated) {
        selectedId = id;
        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            if (child instanceof ColorCell) {
                ColorCell cell = (ColorCell) child;
                cell.setSelected(cell.color != null && cell.color.id == id, animated);
            }
        }
    }

    /**
     * Every cell is enabled, so every position reacts to taps.
     */
    public class Adapter extends RecyclerListView.SelectionAdapter {
        private Adapter() {}

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            return true;
        }

        @androidx.annotation.NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
            ColorCell cell = new ColorCell(parent.getContext());
            // The cell fills its column and is as tall as one row, 62dp, which matches the row
            // count used in getPreferredHeight.
            cell.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, dp(ROW_HEIGHT_DP)));
            return new RecyclerListView.Holder(cell);
        }

        @Override
        public void onBindViewHolder(@androidx.annotation.NonNull RecyclerView.ViewHolder holder, int position) {
            MessagesController.PeerColor color = colors.get(position);
            ColorCell cell = (ColorCell) holder.itemView;
            cell.setColor(color);
            // Binding never animates, so a recycled cell shows the current state at once.
            cell.setSelected(color.id == selectedId, false);
        }

        @Override
        public int getItemCount() {
            return colors.size();
        }
    }

    /**
     * Draws one gradient circle; when selected the fill shrinks and a ring in the theme's accent
     * color appears around it.
     */
    public class ColorCell extends View {

        private static final int CIRCLE_SIZE_DP = 48;

        @Nullable
        private MessagesController.PeerColor color;
        /**
         * Size the cached gradient was built for; 0 forces a rebuild on the next draw.
         */
        private float shaderSize;

        private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final AnimatedFloat selectedProgress = new AnimatedFloat(this, 0, 320, CubicBezierInterpolator.EASE_OUT_QUINT);
        private boolean selected;

        public ColorCell(Context context) {
            super(context);
            ringPaint.setStyle(Paint.Style.STROKE);
            ringPaint.setStrokeWidth(dpf2(2.33f));
        }

        @Override
        public void onDraw(@androidx.annotation.NonNull Canvas canvas) {
            if (color == null) return;
            float circleSize = dp(CIRCLE_SIZE_DP);
            float cx = getWidth() / 2f, cy = getHeight() / 2f;
            // The gradient is built only when the circle size changes or setColor reset
            // shaderSize, rather than on every frame.
            if (shaderSize != circleSize) {
                shaderSize = circleSize;
                fillPaint.setShader(new LinearGradient(
                    cx - circleSize / 2f, cy - circleSize / 2f,
                    cx + circleSize / 2f, cy + circleSize / 2f,
                    new int[] {
                        color.getStoryColor1(isDark),
                        color.getBgColor1(isDark),
                        color.getBgColor2(isDark)
                    }, new float[] {0f, .55f, 1f},
                    Shader.TileMode.CLAMP
                ));
            }
            // v goes from 0 to 1 as the cell becomes selected. With a 48dp circle, v = 1 gives a
            // fill radius of 24 - 5 = 19dp.
            float v = selectedProgress.set(selected);
            float radius = circleSize / 2f - dp(5) * v;
            canvas.drawCircle(cx, cy, radius, fillPaint);
            if (v > 0) {
                ringPaint.setColor(Theme.getColor(Theme.key_featuredStickers_addButton));
                ringPaint.setAlpha((int) (v * 255));
                // The ring's radius is reduced by half the stroke width, so the stroke's outer
                // edge lines up with the full 24dp circle.
                canvas.drawCircle(cx, cy, circleSize / 2f - ringPaint.getStrokeWidth() / 2f, ringPaint);
            }
        }

        public void setColor(MessagesController.PeerColor color) {
            this.color = color;
            // Resets the cache so the next draw builds a gradient from the new color.
            this.shaderSize = 0;
            setContentDescription(null);
            invalidate();
        }

        public void setSelected(boolean selected, boolean animated) {
            this.selected = selected;
            // Without animation the progress jumps to the target value; otherwise onDraw eases it
            // toward selected.
            if (!animated) selectedProgress.set(selected, true);
            invalidate();
        }
    }
}
