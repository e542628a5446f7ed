/*
 * Sets up a horizontal strip of hint dialog cells inside the search results, and rebinds it when
 * the search list binds a HintsType entry. The constructor configures the given RecyclerListView
 * and builds a CategoryAdapterRecycler subclass whose cells are built through HintViewBuilder. It
 * also wires tap and long-press to the SearchCallbacks held as mDomainContext. Skin changes reach
 * both the list's selector color and each created cell's name and counter colors through
 * SkinSupportable callbacks registered with SkinHelper.
 */
package ui.search.holders;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerex.TmExApp.adapter.BaseViewHolder;
import com.lanmerex.common.AutoSizeEtx;

import app.search.SearchEntries;

import app.search.dialogs.SearchCallbacks;

import app.ui2.LayoutParamsFactory;

import app.ui2.SkinHelper;

import skin.widget.SkinSupportable;

import org.telegram.messenger.Emoji;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Adapters.DialogsSearchAdapter;
import org.telegram.ui.Cells.HintDialogCell;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.CheckBox2;
import org.telegram.ui.Components.RecyclerListView;

public class HintListHolder extends BaseViewHolder {

    /**
     * Inner adapter feeding the strip; it is created once in the constructor with the current
     * UserConfig.selectedAccount, so the account stays fixed for the life of this holder.
     */
    public final DialogsSearchAdapter.CategoryAdapterRecycler categoryAdapter;

    /**
     * Cell holder that keeps each cell's skin callback next to the view it recolors.
     */
    public static class HintCellHolder extends RecyclerView.ViewHolder {
        public final SkinSupportable skinListener;

        public HintCellHolder(View itemView, SkinSupportable skinListener) {
            super(itemView);
            this.skinListener = skinListener;
        }
    }

    public final SkinSupportable skinListener;

    /**
     * The HintsType value is only handed to the base class; the inner adapter never receives it
     * and refreshes everything from its own source through notifyDataSetChanged.
     */
    public void bindHintData(SearchEntries.HintsType data) {
        super.onBindData(data);
        categoryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBindData(Object data) {
        bindHintData(((SearchEntries.HintsType) data));
    }

    public HintListHolder(RecyclerListView hintListView) {
        super(hintListView);
        // Item and layout animations are switched off, together with predictive animations in the
        // layout manager below, so full refreshes from bindHintData redraw at once.
        hintListView.setItemAnimator(null);
        hintListView.setLayoutAnimation(null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(hintListView.getContext()) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        hintListView.setLayoutManager(layoutManager);
        // Both listeners read the dialog id from the tapped cell's tag as a Long, and cast
        // mDomainContext to SearchCallbacks only when a tap fires, not at construction.
        hintListView.setOnItemClickListener((view, position) -> ((SearchCallbacks) mDomainContext).didPressSubDialog((Long) view.getTag()));
        // Long-press removes the hint and returns true, so the press is consumed and no click
        // follows it.
        hintListView.setOnItemLongClickListener((view, position) -> {
            ((SearchCallbacks) mDomainContext).removeHint((Long) view.getTag());
            return true;
        });

        // A 4dp side padding with clipping off lets the first and last cells scroll into the
        // padding instead of being cut at its edge.
        hintListView.setPadding(AutoSizeEtx.dp(4), 0, AutoSizeEtx.dp(4), 0);
        hintListView.setClipToPadding(false);
        categoryAdapter = new DialogsSearchAdapter.CategoryAdapterRecycler(hintListView.getContext(), UserConfig.selectedAccount, false, false, null) {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                HintDialogCell cell;
                // viewBuilder is null until setViewBuilder runs; because setViewBuilder is called
                // before setAdapter below, cells created by this list take the builder branch.
                if (viewBuilder == null) {
                    cell = new HintDialogCell(mContext, drawChecked, resourcesProvider);
                } else {
                    cell = new HintDialogCell(mContext, drawChecked, viewBuilder);
                }
                // Every cell gets the fixed size given to setCellSize, 68dp wide and 80dp tall.
                cell.setLayoutParams(new RecyclerView.LayoutParams(cellWidth, cellHeight));
                HintDialogCell finalCell = cell;
                // Re-applies the same name and counter colors that HintViewBuilder sets at build
                // time, so already created cells follow a skin switch; the null checks skip a
                // missing name or counter view.
                SkinSupportable skinListener = () -> {
                    TextView nameTextView = finalCell.getNameTextView();
                    if (nameTextView != null) {
                        nameTextView.setTextColor(ContextCompat.getColor(nameTextView.getContext(), R.color.windowBackgroundWhiteBlackText));
                    }
                    HintDialogCell.ICountView counterView = finalCell.getCounterView();
                    if (counterView != null) {
                        counterView.setColorsValue(
                                ContextCompat.getColor(counterView.getContext(), R.color.featuredStickers_buttonText),
                                ContextCompat.getColor(counterView.getContext(), R.color.chats_unreadCounter)
                        );
                    }
                };
                // Registration happens once per created cell, not on each bind, so recycled cells
                // are not registered again.
                SkinHelper.register(LayoutInflater.from(cell.getContext()), skinListener);
                return new HintCellHolder(cell, skinListener);
            }
        };
        // Cell size, builder and adapter are set in this order so the first layout already uses
        // them.
        categoryAdapter.setCellSize(AutoSizeEtx.dp(68), AutoSizeEtx.dp(80));
        categoryAdapter.setViewBuilder(new HintViewBuilder());
        hintListView.setAdapter(categoryAdapter);
        // This callback is registered but not run here, so the selector color changes only when
        // the callback is invoked.
        skinListener = () -> hintListView.setSelectorDrawableColor(Theme.getColor(Theme.key_listSelector));
        SkinHelper.register(LayoutInflater.from(hintListView.getContext()), skinListener);
    }


    /**
     * Supplies the views and layout values for each HintDialogCell; the -1 and -2 sizes passed to
     * LayoutParamsFactory are MATCH_PARENT and WRAP_CONTENT.
     */
    public static class HintViewBuilder implements HintDialogCell.ViewBuilder {
        @Override
        public int getCheckCircleRadius() {
            return 0;
        }

        @Override
        public Rect getOnlineParam() {
            return new Rect(AutoSizeEtx.dp(50.5f), AutoSizeEtx.dp(54.5f), AutoSizeEtx.dp(4.5f), AutoSizeEtx.dp(3));
        }

        @Override
        public BackupImageView buildAvatar(Context context) {
            BackupImageView avatarImageView = new BackupImageView(context);
            // A 22dp radius on a 44dp square makes the avatar a full circle.
            avatarImageView.setRoundRadius(AutoSizeEtx.dp(22));
            avatarImageView.setLayoutParams(LayoutParamsFactory.createFrameGravityMargins(44, 44, Gravity.TOP | Gravity.START, 12, 16, 0, 0));
            return avatarImageView;
        }

        @Override
        public TextView buildName(Context context) {
            TextView nameTextView = new TextView(context) {
                @Override
                public void setText(CharSequence text, BufferType type) {
                    // Every text set on the name, including through setText(CharSequence), passes
                    // through Emoji.replaceEmoji sized to the current font metrics.
                    text = Emoji.replaceEmoji(text, getPaint().getFontMetricsInt(), false);
                    super.setText(text, type);
                }
            };
            NotificationCenter.listenEmojiLoading(nameTextView);
            nameTextView.setTextColor(ContextCompat.getColor(context, R.color.windowBackgroundWhiteBlackText));
            nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dp(12));
            nameTextView.setMaxLines(1);
            nameTextView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            nameTextView.setLines(1);
            // One line, centred at the bottom and ellipsized at the end, so long names fit the
            // 68dp cell minus the 6dp margins on each side.
            nameTextView.setEllipsize(TextUtils.TruncateAt.END);
            nameTextView.setLayoutParams(LayoutParamsFactory.createFrameGravityMargins(-1, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 6, 0, 6, 0));
            return nameTextView;
        }

        @Override
        public CheckBox2 buildCheckBox(Context context) {
            CheckBox2 checkBoxBig = new CheckBox2(context, 21);
            checkBoxBig.setColor(Theme.key_radioBackgroundChecked, Theme.key_windowBackgroundWhite, Theme.key_checkboxCheck);
            checkBoxBig.setDrawUnchecked(false);
            checkBoxBig.setLayoutParams(LayoutParamsFactory.createFrameGravityMargins(24, 24, Gravity.START | Gravity.TOP, 38, 42, 0, 0));
            // The 24dp box is drawn at 0.67 scale, about 16dp on screen.
            checkBoxBig.setScaleX(0.67f);
            checkBoxBig.setScaleY(0.67f);
            return checkBoxBig;
        }

        @Override
        public HintDialogCell.ICountView buildCounter(Context context) {
            app.widget.CounterView counter = new app.widget.CounterView(context, null);
            counter.setColors(Theme.key_chats_unreadCounterText, Theme.key_chats_unreadCounter);
            counter.setColorsValue(
                    ContextCompat.getColor(context, R.color.featuredStickers_buttonText),
                    ContextCompat.getColor(context, R.color.chats_unreadCounter)
            );
            counter.setGravity(Gravity.RIGHT);
            counter.style.textPaint.setTextSize(AutoSizeEtx.dp(10));
            counter.style.strokeInset = AutoSizeEtx.dp(2);
            counter.style.radius = 5;
            counter.style.padding = AutoSizeEtx.dp(6);
            counter.style.spacing = 8;
            counter.setLayoutParams(LayoutParamsFactory.createFrameGravityMargins(-1, 18, Gravity.TOP | Gravity.NO_GRAVITY, 0, 13, 8, 0));
            return counter;
        }

        @Override
        public boolean enableCheckCircle() {
            return HintDialogCell.ViewBuilder.super.enableCheckCircle();
        }

    }
}
