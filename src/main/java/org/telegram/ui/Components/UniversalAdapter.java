package org.telegram.ui.Components;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.Utilities;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.GraySectionCell;
import org.telegram.ui.Cells.HeaderCell;
import org.telegram.ui.Cells.ShadowSectionCell;
import org.telegram.ui.Cells.TextCell;
import org.telegram.ui.Cells.TextCheckCell;
import org.telegram.ui.Cells.TextInfoPrivacyCell;

import java.util.ArrayList;

/**
 * A list adapter whose rows come from a fill callback: update() clears the rows, lets the callback
 * add UItems, and tells the list what changed (animated through a diff, or all at once). Each
 * UItem view type has its own standard cell; shadows split the rows into sections.
 */
public class UniversalAdapter extends RecyclerListView.SelectionAdapter implements RecyclerListView.SectionBreaks {

    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_SHADOW = 1;
    public static final int VIEW_TYPE_CHECK = 2;
    public static final int VIEW_TYPE_RADIO = 3;
    public static final int VIEW_TYPE_CUSTOM = 4;
    public static final int VIEW_TYPE_SPACE = 5;
    /** A loading placeholder row. */
    public static final int VIEW_TYPE_FLICKER = 6;
    public static final int VIEW_TYPE_GRAY_SECTION = 7;
    /** A custom view that separates sections. */
    public static final int VIEW_TYPE_CUSTOM_SHADOW = 8;
    /** A custom view as tall as the list (less a given height). */
    public static final int VIEW_TYPE_FULLSCREEN_CUSTOM = 9;
    /** A text row with an optional icon and value; also the button row. */
    public static final int VIEW_TYPE_TEXT = 30;

    protected final RecyclerListView listView;
    protected final Context context;
    protected final int currentAccount;
    protected final int classGuid;
    protected final boolean dialog;
    protected final Utilities.Callback2<ArrayList<UItem>, UniversalAdapter> fillItems;
    protected final Theme.ResourcesProvider resourcesProvider;

    private final ArrayList<UItem> items = new ArrayList<>();
    private final ArrayList<UItem> oldItems = new ArrayList<>();
    private boolean applyBackground = true;

    public UniversalAdapter(RecyclerListView listView, Context context, int currentAccount, int classGuid, boolean dialog,
                            Utilities.Callback2<ArrayList<UItem>, UniversalAdapter> fillItems, Theme.ResourcesProvider resourcesProvider) {
        this.listView = listView;
        this.context = context;
        this.currentAccount = currentAccount;
        this.classGuid = classGuid;
        this.dialog = dialog;
        this.fillItems = fillItems;
        this.resourcesProvider = resourcesProvider;
        update(false);
    }

    /** Rebuilds the rows from the fill callback. */
    public void update(boolean animated) {
        oldItems.clear();
        oldItems.addAll(items);
        items.clear();
        whiteSections.clear();
        if (fillItems != null) {
            fillItems.run(items, this);
        }
        if (!animated || listView == null || !listView.isAttachedToWindow()) {
            notifyDataSetChanged();
            return;
        }
        DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldItems.size();
            }

            @Override
            public int getNewListSize() {
                return items.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                return oldItems.get(oldItemPosition).itemEquals(items.get(newItemPosition));
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                return oldItems.get(oldItemPosition).contentsEquals(items.get(newItemPosition))
                        && dividerAt(oldItems, oldItemPosition) == dividerAt(items, newItemPosition);
            }
        }).dispatchUpdatesTo(this);
    }

    /** Whether list rows get the white row background (off for lists on their own background). */
    public void setApplyBackground(boolean applyBackground) {
        if (this.applyBackground != applyBackground) {
            this.applyBackground = applyBackground;
            notifyDataSetChanged();
        }
    }

    public UItem getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).viewType;
    }

    @Override
    public boolean isEnabled(RecyclerView.ViewHolder holder) {
        int type = holder.getItemViewType();
        UItem row = getItem(holder.getAdapterPosition());
        if (row != null && row.enabled || type == VIEW_TYPE_PROFILE) {
            return true;
        }
        UItem.UItemFactory<?> factory = UItem.UItemFactory.forViewType(type);
        if (factory != null) {
            return factory.isClickable();
        }
        return type == VIEW_TYPE_CHECK || type == VIEW_TYPE_RADIO || type == VIEW_TYPE_TEXT;
    }

    @Override
    public boolean isSectionBreak(int position) {
        UItem item = getItem(position);
        if (item == null) {
            return true;
        }
        if (!whiteSections.isEmpty() && !inWhiteSection(position, item)) {
            return true;
        }
        UItem.UItemFactory<?> factory = UItem.UItemFactory.forViewType(item.viewType);
        if (factory != null) {
            return factory.isShadow();
        }
        return item.viewType == VIEW_TYPE_SHADOW || item.viewType == VIEW_TYPE_SPACE || item.viewType == VIEW_TYPE_CUSTOM_SHADOW;
    }

    private boolean sections() {
        return listView != null && listView.hasSections();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        UItem.UItemFactory<?> factory = UItem.UItemFactory.forViewType(viewType);
        if (factory != null) {
            view = factory.createView(context, listView, currentAccount, classGuid, resourcesProvider);
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return new RecyclerListView.Holder(view);
        }
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                view = new HeaderCell(context, resourcesProvider);
                break;
            case VIEW_TYPE_SHADOW:
                view = new TextInfoPrivacyCell(context, resourcesProvider);
                break;
            case VIEW_TYPE_CHECK:
                view = new TextCheckCell(context, resourcesProvider);
                break;
            case VIEW_TYPE_RADIO:
                view = new RadioCell(context, resourcesProvider);
                break;
            case VIEW_TYPE_TEXT:
                view = new TextCell(context, 23, dialog, resourcesProvider);
                break;
            case VIEW_TYPE_SPACE:
                view = new View(context);
                break;
            case VIEW_TYPE_FLICKER: {
                FlickerLoadingView flicker = new FlickerLoadingView(context, resourcesProvider);
                flicker.setIsSingleCell(true);
                view = flicker;
                break;
            }
            case VIEW_TYPE_GRAY_SECTION:
                view = new GraySectionCell(context, resourcesProvider);
                break;
            case VIEW_TYPE_PROFILE:
                view = new org.telegram.ui.Cells.ProfileSearchCell(context);
                break;
            case VIEW_TYPE_FULLSCREEN_CUSTOM:
                view = new FullscreenContainer(context, listView);
                break;
            case VIEW_TYPE_CUSTOM_SHADOW:
            case VIEW_TYPE_CUSTOM:
            default:
                view = new FrameLayout(context);
                break;
        }
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerListView.Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        UItem item = items.get(position);
        View view = holder.itemView;
        boolean divider = dividerAt(items, position);
        int background = Theme.getColor(dialog ? Theme.key_dialogBackground : Theme.key_windowBackgroundWhite, resourcesProvider);
        UItem.UItemFactory<?> factory = UItem.UItemFactory.forViewType(item.viewType);
        if (factory != null) {
            factory.bindView(view, item, divider, this, listView instanceof UniversalRecyclerView ? (UniversalRecyclerView) listView : null);
            view.setTag(item);
            if (!factory.isShadow()) {
                view.setBackgroundColor(item.transparent || sections() || !applyBackground ? 0 : background);
            }
            return;
        }
        switch (item.viewType) {
            case VIEW_TYPE_HEADER:
                ((HeaderCell) view).setText(item.text);
                break;
            case VIEW_TYPE_SHADOW: {
                TextInfoPrivacyCell cell = (TextInfoPrivacyCell) view;
                cell.setText(item.text);
                cell.setFixedSize(TextUtils.isEmpty(item.text) ? 12 : 0);
                if (sections()) {
                    cell.setBackground(null);
                }
                break;
            }
            case VIEW_TYPE_CHECK: {
                TextCheckCell cell = (TextCheckCell) view;
                if (cell.getTag() instanceof UItem && ((UItem) cell.getTag()).itemEquals(item)) {
                    // The same row again: keep the switch where it is and let it slide to the new state.
                    cell.setTextAndCheck(item.text, cell.isChecked(), divider);
                    cell.setChecked(item.checked);
                } else {
                    cell.setTextAndCheck(item.text, item.checked, divider);
                }
                break;
            }
            case VIEW_TYPE_RADIO: {
                RadioCell cell = (RadioCell) view;
                boolean animated = cell.getTag() instanceof UItem && ((UItem) cell.getTag()).itemEquals(item);
                cell.set(item.text, item.checked, divider, animated);
                break;
            }
            case VIEW_TYPE_TEXT:
                ((TextCell) view).setTextAndValueAndIcon(item.text, item.subtext, false, item.iconResId, divider);
                break;
            case VIEW_TYPE_SPACE:
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, item.intValue));
                break;
            case VIEW_TYPE_FLICKER:
                ((FlickerLoadingView) view).setViewType(item.intValue);
                break;
            case VIEW_TYPE_GRAY_SECTION:
                ((GraySectionCell) view).setText(item.text);
                break;
            case VIEW_TYPE_PROFILE:
                if (item.bind != null) {
                    item.bind.run(view);
                } else {
                    ((org.telegram.ui.Cells.ProfileSearchCell) view).setData((org.telegram.tgnet.TLObject) item.object, null, null);
                }
                break;
            case VIEW_TYPE_FULLSCREEN_CUSTOM:
                ((FullscreenContainer) view).minusHeight = item.intValue;
                ((FullscreenContainer) view).withListPadding = item.withListPadding;
                view.requestLayout();
                // the view goes in as for any custom row
            case VIEW_TYPE_CUSTOM_SHADOW:
            case VIEW_TYPE_CUSTOM: {
                FrameLayout container = (FrameLayout) view;
                if (container.getChildCount() != 1 || container.getChildAt(0) != item.view) {
                    container.removeAllViews();
                    if (item.view != null) {
                        AndroidUtilities.removeFromParent(item.view);
                        container.addView(item.view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, item.viewType == VIEW_TYPE_FULLSCREEN_CUSTOM ? ViewGroup.LayoutParams.MATCH_PARENT
                            : item.viewType == VIEW_TYPE_CUSTOM && item.intValue > 0 ? AndroidUtilities.dp(item.intValue) : ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                }
                break;
            }
        }
        view.setTag(item);
        if (item.viewType != VIEW_TYPE_SHADOW && item.viewType != VIEW_TYPE_SPACE && item.viewType != VIEW_TYPE_CUSTOM
                && item.viewType != VIEW_TYPE_CUSTOM_SHADOW && item.viewType != VIEW_TYPE_GRAY_SECTION && item.viewType != VIEW_TYPE_FULLSCREEN_CUSTOM) {
            view.setBackgroundColor(item.transparent || sections() || !applyBackground ? 0 : background);
        }
    }

    /** A row draws a divider when the next row continues its section with another list row. */
    private static boolean dividerAt(ArrayList<UItem> list, int position) {
        UItem item = list.get(position);
        if (item.hideDivider || item.viewType == VIEW_TYPE_HEADER || item.viewType == VIEW_TYPE_SHADOW
                || item.viewType == VIEW_TYPE_SPACE || item.viewType == VIEW_TYPE_CUSTOM || item.viewType == VIEW_TYPE_CUSTOM_SHADOW
                || item.viewType == VIEW_TYPE_FULLSCREEN_CUSTOM || item.viewType == VIEW_TYPE_FLICKER || item.viewType == VIEW_TYPE_GRAY_SECTION) {
            return false;
        }
        if (position + 1 >= list.size()) {
            return false;
        }
        int next = list.get(position + 1).viewType;
        return next != VIEW_TYPE_SHADOW && next != VIEW_TYPE_SPACE && next != VIEW_TYPE_HEADER
                && next != VIEW_TYPE_CUSTOM_SHADOW && next != VIEW_TYPE_GRAY_SECTION;
    }

    /** Holds a full-screen row's view and makes it as tall as the list, less the row's minus height. */
    static class FullscreenContainer extends FrameLayout {

        private final RecyclerListView listView;
        int minusHeight;
        boolean withListPadding;

        FullscreenContainer(Context context, RecyclerListView listView) {
            super(context);
            this.listView = listView;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = listView != null ? listView.getMeasuredHeight() : MeasureSpec.getSize(heightMeasureSpec);
            if (withListPadding && listView != null) {
                height -= listView.getPaddingTop() + listView.getPaddingBottom();
            }
            height = Math.max(0, height - minusHeight);
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    /** A row with a title and a round mark on the end side that fills when chosen. */
    static class RadioCell extends FrameLayout {

        private final TextView textView;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int color, checkedColor;
        private boolean needDivider;
        private float progress;
        private ValueAnimator animator;

        RadioCell(Context context, Theme.ResourcesProvider resourcesProvider) {
            super(context);
            textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
            textView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText, resourcesProvider));
            addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP | Gravity.FILL_HORIZONTAL, LocaleController.isRTL ? 60 : 21, 0, LocaleController.isRTL ? 21 : 60, 0));
            color = Theme.getColor(Theme.key_radioBackground, resourcesProvider);
            checkedColor = Theme.getColor(Theme.key_radioBackgroundChecked, resourcesProvider);
            setWillNotDraw(false);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(50) + (needDivider ? 1 : 0), MeasureSpec.EXACTLY));
        }

        void set(CharSequence text, boolean checked, boolean divider, boolean animated) {
            textView.setText(text);
            needDivider = divider;
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
            float target = checked ? 1f : 0f;
            if (animated && isAttachedToWindow() && progress != target) {
                animator = ValueAnimator.ofFloat(progress, target);
                animator.addUpdateListener(a -> {
                    progress = (float) a.getAnimatedValue();
                    invalidate();
                });
                animator.setDuration(200);
                animator.start();
            } else {
                progress = target;
            }
            requestLayout();
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cx = LocaleController.isRTL ? AndroidUtilities.dp(32) : getWidth() - AndroidUtilities.dp(32);
            float cy = AndroidUtilities.dp(25);
            float r = AndroidUtilities.dp(10);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(AndroidUtilities.dp(2));
            paint.setColor(ColorUtils.blendARGB(color, checkedColor, progress));
            canvas.drawCircle(cx, cy, r - AndroidUtilities.dp(1), paint);
            if (progress > 0) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(cx, cy, AndroidUtilities.dp(5) * progress, paint);
            }
            if (needDivider) {
                float inset = AndroidUtilities.dp(21);
                canvas.drawLine(LocaleController.isRTL ? 0 : inset, getHeight() - 1, getWidth() - (LocaleController.isRTL ? inset : 0), getHeight() - 1, Theme.dividerPaint);
            }
        }
    }

    private final ArrayList<int[]> whiteSections = new ArrayList<>();
    private int whiteSectionStart = -1;

    /** The rows the fill adds from now until whiteSectionEnd() form one section card; rows outside any stand apart. */
    public void whiteSectionStart() {
        whiteSectionStart = items.size();
    }

    public void whiteSectionEnd() {
        if (whiteSectionStart >= 0 && whiteSectionStart < items.size()) {
            whiteSections.add(new int[]{whiteSectionStart, items.size()});
        }
        whiteSectionStart = -1;
    }

    private boolean inWhiteSection(int position, UItem item) {
        for (int[] section : whiteSections) {
            if (position >= section[0] && position < section[1]) {
                return !(position == section[0] && item.viewType == VIEW_TYPE_HEADER
                    && listView instanceof UniversalRecyclerView && !((UniversalRecyclerView) listView).whiteSectionHeaders);
            }
        }
        return false;
    }

    public static final int VIEW_TYPE_PROFILE = 10;
}
