/*
 * Turns one list row into a horizontal, nested RecyclerListView of hint dialog cells. The
 * constructor sets up the layout manager, click handlers, padding and a CategoryAdapterRecycler
 * subclass. Cells come from that subclass through HintViewBuilder. Binding a PlaceholderSection
 * carries no data into the nested list. It only calls notifyDataSetChanged so the adapter redraws
 * all of its cells. Taps and long presses read a Long tag from the tapped cell and forward it to
 * SearchContext.
 */
package app.search.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerex.TmExApp.adapter.BaseViewHolder;
import com.lanmerex.common.AutoSizeEtx;
import com.lanmerex.widget.LayoutParamsFactory;

import app.search.dialogs.SearchContext;

import app.hashtag.data.SectionedList;

import counter.CounterView;

import skin.LayoutInflation;

import theme.SkinAware;

import org.telegram.messenger.Emoji;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Adapters.DialogsSearchAdapter;
import org.telegram.ui.Cells.HintDialogCell;
import org.telegram.ui.Cells.ViewBuilderDefaults;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.CheckBox2;
import org.telegram.ui.Components.RecyclerListView;

public class HintDialogsHolder extends BaseViewHolder {
    private final DialogsSearchAdapter.CategoryAdapterRecycler categoryAdapter;
    private final SkinAware skinCallback;

    public HintDialogsHolder(RecyclerListView view) {
        super(view);
        // Item and layout animations are turned off, and predictive animations are disabled below.
        // Because of this, the full refresh in bindHints redraws the cells without animating them.
        view.setItemAnimator(null);
        view.setLayoutAnimation(null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext()) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        view.setLayoutManager(layoutManager);
        view.setOnItemClickListener(this::onHintClick);
        view.setOnItemLongClickListener(this::onHintLongClick);
        // With 4 dp of padding on each side and clipToPadding false, the first and last cells can
        // scroll into the padding instead of being cut off at the inner edge.
        view.setPadding(AutoSizeEtx.dp(4), 0, AutoSizeEtx.dp(4), 0);
        view.setClipToPadding(false);
        categoryAdapter = new DialogsSearchAdapter.CategoryAdapterRecycler(
                view.getContext(), UserConfig.selectedAccount, false, false, null) {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                HintDialogCell cell;
                // When no viewBuilder is set, the cell is built from resourcesProvider. Otherwise
                // the builder creates the avatar, check box, counter and name.
                if (viewBuilder == null) {
                    cell = new HintDialogCell(mContext, drawChecked, resourcesProvider);
                } else {
                    cell = new HintDialogCell(mContext, drawChecked, viewBuilder);
                }
                cell.setLayoutParams(new RecyclerView.LayoutParams(cellWidth, cellHeight));
                // Each cell gets its own skin callback. The callback is registered and also stored
                // in the HintViewHolder, so it lives as long as the holder. It is not run here, so
                // the cell's first colors come from HintViewBuilder.
                SkinAware callback = () -> applyCellColors(cell);
                LayoutInflation.register(LayoutInflater.from(cell.getContext()), callback);
                return new HintViewHolder(cell, callback);
            }
        };
        // The cells are 68 dp wide and 80 dp tall.
        categoryAdapter.setCellSize(AutoSizeEtx.dp(68), AutoSizeEtx.dp(80));
        // The builder is set before setAdapter, so the adapter already has it when it creates its
        // first cells.
        categoryAdapter.setViewBuilder(new HintViewBuilder());
        view.setAdapter(categoryAdapter);
        // Unlike the cell callbacks, this one is only registered and is not applied at
        // construction.
        skinCallback = () -> applySelectorColor(view);
        LayoutInflation.register(LayoutInflater.from(view.getContext()), skinCallback);
    }

    private static void applySelectorColor(RecyclerListView view) {
        view.setSelectorDrawableColor(Theme.getColor(Theme.key_listSelector));
    }

    private static void applyCellColors(HintDialogCell cell) {
        TextView nameView = cell.getNameTextView();
        // Both parts are null-checked because a cell may lack a name view or a counter. Each part
        // that is present gets the same colors the builder uses.
        if (nameView != null) {
            nameView.setTextColor(ContextCompat.getColor(nameView.getContext(), R.color.windowBackgroundWhiteBlackText));
        }
        HintDialogCell.ICountView counterView = cell.getCounterView();
        if (counterView != null) {
            counterView.setColorsValue(
                    ContextCompat.getColor(counterView.getContext(), R.color.featuredStickers_buttonText),
                    ContextCompat.getColor(counterView.getContext(), R.color.chats_unreadCounter));
        }
    }

    private void onHintClick(View view, int position) {
        ((SearchContext) mDomainContext).onHintDialogClick((Long) view.getTag());
    }

    private boolean onHintLongClick(View view, int position) {
        ((SearchContext) mDomainContext).onHintDialogLongClick((Long) view.getTag());
        // Returning true marks the long press as handled.
        return true;
    }

    public void bindHints(SectionedList.PlaceholderSection section) {
        super.onBindData(section);
        // The section's contents do not reach the nested adapter. The call only forces every hint
        // cell to rebind.
        categoryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBindData(Object data) {
        bindHints((SectionedList.PlaceholderSection) data);
    }

    /**
     * This builder fixes the geometry of the hint cell parts. Most sizes are passed to
     * LayoutParamsFactory.createFrame, and radii and text sizes go through AutoSizeEtx.dp.
     */
    private static class HintViewBuilder implements HintDialogCell.ViewBuilder {
        @Override
        public BackupImageView buildAvatar(Context context) {
            BackupImageView avatar = new BackupImageView(context);
            // A round radius of 22 dp is half of the 44-unit frame, so the avatar is drawn as a
            // full circle.
            avatar.setRoundRadius(AutoSizeEtx.dp(22));
            avatar.setLayoutParams(LayoutParamsFactory.createFrame(44, 44, Gravity.START | Gravity.TOP, 12, 16, 0, 0));
            return avatar;
        }

        @Override
        public CheckBox2 buildCheckBox(Context context) {
            CheckBox2 checkBox = new CheckBox2(context, 21);
            checkBox.setColor(Theme.key_radioBackgroundChecked, Theme.key_windowBackgroundWhite, Theme.key_checkboxCheck);
            checkBox.setDrawUnchecked(false);
            checkBox.setLayoutParams(LayoutParamsFactory.createFrame(24, 24, Gravity.START | Gravity.TOP, 38, 42, 0, 0));
            // Scaling a 24-unit frame by 0.67 gives about 16 units on screen, while the layout
            // still reserves all 24.
            checkBox.setScaleX(0.67f);
            checkBox.setScaleY(0.67f);
            return checkBox;
        }

        @Override
        public HintDialogCell.ICountView buildCounter(Context context) {
            CounterView counter = new CounterView(context, null);
            counter.setColors(Theme.key_chats_unreadCounterText, Theme.key_chats_unreadCounter);
            counter.setColorsValue(
                    ContextCompat.getColor(context, R.color.featuredStickers_buttonText),
                    ContextCompat.getColor(context, R.color.chats_unreadCounter));
            counter.setGravity(Gravity.RIGHT);
            counter.counterDrawable.textPaint.setTextSize(AutoSizeEtx.dp(10));
            counter.counterDrawable.countPadding = AutoSizeEtx.dp(2);
            counter.counterDrawable.cornerRadius = 5;
            counter.counterDrawable.horizontalPadding = AutoSizeEtx.dp(6);
            counter.counterDrawable.minRadius = 8;
            counter.setLayoutParams(LayoutParamsFactory.createFrame(-1, 18, Gravity.TOP, 0, 13, 8, 0));
            return counter;
        }

        @Override
        public TextView buildName(Context context) {
            TextView name = new TextView(context) {
                @Override
                public void setText(CharSequence text, BufferType type) {
                    // Every text set on the name, including text from the cell, passes through
                    // Emoji.replaceEmoji, using the view's own font metrics so emoji match the
                    // line height.
                    super.setText(Emoji.replaceEmoji(text, getPaint().getFontMetricsInt(), false), type);
                }
            };
            // This registers the name view with NotificationCenter.listenEmojiLoading.
            NotificationCenter.listenEmojiLoading(name);
            name.setTextColor(ContextCompat.getColor(context, R.color.windowBackgroundWhiteBlackText));
            name.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dp(12));
            name.setMaxLines(1);
            name.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            // With maxLines and lines both set to 1 and TruncateAt.END, a long name stays on one
            // line and ends in an ellipsis.
            name.setLines(1);
            name.setEllipsize(TextUtils.TruncateAt.END);
            name.setLayoutParams(LayoutParamsFactory.createFrame(-1, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 6, 0, 6, 0));
            return name;
        }

        @Override
        public Rect getOnlineParam() {
            // The four values fill the Rect's left, top, right and bottom slots in that order.
            // HintDialogCell decides how to read them.
            return new Rect(AutoSizeEtx.dp(50.5f), AutoSizeEtx.dp(54.5f), AutoSizeEtx.dp(4.5f), AutoSizeEtx.dp(3));
        }

        @Override
        public int getCheckCircleRadius() {
            // The check circle radius is fixed at 0. Whether the circle is enabled is decided
            // separately by ViewBuilderDefaults.
            return 0;
        }

        @Override
        public boolean enableCheckCircle() {
            return ViewBuilderDefaults.enableCheckCircle(this);
        }
    }

    public static class HintViewHolder extends RecyclerView.ViewHolder {
        /**
         * The only job of this field is to keep the cell's skin callback referenced for as long as
         * this holder exists.
         */
        private final SkinAware skinCallback;

        public HintViewHolder(@NonNull View itemView, SkinAware callback) {
            super(itemView);
            this.skinCallback = callback;
        }
    }
}
