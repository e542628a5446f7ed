/*
 * Renders one search-result row that is itself a horizontal list of hint dialog cells. The
 * constructor sets up the RecyclerListView and wraps a CategoryAdapterRecycler whose cells are
 * built from HintDialogCellBuilder. Taps and long presses go to mDomainContext with each cell's
 * Long tag. Skin callbacks are registered for the outer list and for every created cell, so
 * colours follow skin changes. Binding a HintsItem only forces the inner adapter to redraw; the
 * item itself is never handed to it.
 */
package com.lanmerex.TmExApp.ui.dialogsearch.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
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

import com.lanmerex.TmExApp.adapter.SuperViewHolder;
import com.lanmerex.TmExApp.ui.dialogsearch.IHolderServer;
import com.lanmerex.TmExApp.ui.dialogsearch.data.ClassificationList;
import com.lanmerex.TmExApp.ui.view.CounterViewFix;
import com.lanmerex.common.AutoSizeEtx;
import com.lanmerex.widget.LayoutHelper;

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

import skin.support.app.SkinCompatDelegate;
import skin.support.widget.SkinCompatSupportable;

public class HitsHolder extends SuperViewHolder<IHolderServer, ClassificationList.HintsItem> {
	
	private final DialogsSearchAdapter.CategoryAdapterRecycler adapter;
	
	private final SkinCompatSupportable skinCompatSupportable;
	
	public HitsHolder(RecyclerListView itemView) {
		super(itemView);
		// Turning off the item animator, the layout animation and predictive animations keeps the
		// full reload in onBindData from animating cells in and out.
		itemView.setItemAnimator(null);
		itemView.setLayoutAnimation(null);
		LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext()) {
			@Override
			public boolean supportsPredictiveItemAnimations() {
				return false;
			}
		};
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		itemView.setLayoutManager(layoutManager);
		
		// The clicked cell's tag is cast straight to Long, so every cell the adapter produces must
		// carry a Long tag, or the click throws ClassCastException.
		itemView.setOnItemClickListener((view, position) -> mDomainContext.clickHit((Long) view.getTag()));
		itemView.setOnItemLongClickListener((view, position) -> {
			mDomainContext.longClickHit((Long) view.getTag());
			return true;
		});
		
		// Gives a 4dp inset at both ends. With clipToPadding off, cells still scroll through the
		// padded strip instead of being cut off at its edge.
		itemView.setPadding(AutoSizeEtx.dp(4), 0, AutoSizeEtx.dp(4), 0);
		itemView.setClipToPadding(false);
		adapter = new DialogsSearchAdapter.CategoryAdapterRecycler(itemView.getContext(), UserConfig.selectedAccount, false, false, null) {
			@NonNull
			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
				HintDialogCell cell;
				// Picks the HintDialogCell constructor by whether a view builder is set;
				// setViewBuilder is called below, before the list receives this adapter.
				if (viewBuilder == null) {
					cell = new HintDialogCell(mContext, drawChecked, resourcesProvider);
				} else {
					cell = new HintDialogCell(mContext, drawChecked, viewBuilder);
				}
				cell.setLayoutParams(new RecyclerView.LayoutParams(cellWidth, cellHeight));
				
				// Per-cell skin callback that restores the name and counter colours from
				// resources. Both views are null-checked because a cell may lack them.
				SkinCompatSupportable itemSkin = () -> {
					TextView nameTextView = cell.getNameTextView();
					if (nameTextView != null) {
						nameTextView.setTextColor(ContextCompat.getColor(nameTextView.getContext(), R.color.text_1D1E25));
					}
					HintDialogCell.ICountView counterView = cell.getCounterView();
					if (counterView != null) {
						counterView.setColorsValue(ContextCompat.getColor(counterView.getContext(), R.color.text_ffffff), ContextCompat.getColor(counterView.getContext(), R.color.bg_count));
					}
				};
			
				LayoutInflater inflater = LayoutInflater.from(cell.getContext());
				// The callback is registered on the cell context's LayoutInflater and is also kept
				// by the ThemableHolder returned below.
				SkinCompatDelegate.injectSkinCompatSupportable(inflater, itemSkin);
				
				return new ThemableHolder(cell, itemSkin);
			}
		};
		// Cells are 68dp wide and 80dp tall, and the builder below places the avatar, name,
		// counter and checkbox inside that size.
		adapter.setCellSize(AutoSizeEtx.dp(68), AutoSizeEtx.dp(80));
		adapter.setViewBuilder(new HintDialogCellBuilder());
		itemView.setAdapter(adapter);
		
		// Outer-list skin callback that re-reads the list selector colour from Theme. Unlike the
		// other holders, it is not applied once at construction.
		skinCompatSupportable = () -> {
			itemView.setSelectorDrawableColor(Theme.getColor(Theme.key_listSelector));
		};
		
		LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
		SkinCompatDelegate.injectSkinCompatSupportable(inflater, skinCompatSupportable);
	}
	
	@SuppressLint("NotifyDataSetChanged")
	@Override
	public void onBindData(ClassificationList.HintsItem data) {
		super.onBindData(data);
		// Reloads every inner cell from the adapter's own state; the bound HintsItem is not passed
		// to the adapter.
		adapter.notifyDataSetChanged();
	}
	
	public static class ThemableHolder extends RecyclerView.ViewHolder {
		private final SkinCompatSupportable skinCompatSupportable;
		
		public ThemableHolder(@NonNull View itemView, SkinCompatSupportable supportable) {
			super(itemView);
			skinCompatSupportable = supportable;
		}
	}
	
	private static class HintDialogCellBuilder implements HintDialogCell.ViewBuilder {
		
		@Override
		public BackupImageView buildAvatar(Context context) {
			BackupImageView avatar = new BackupImageView(context);
			avatar.setRoundRadius(AutoSizeEtx.dp(22));
			avatar.setLayoutParams(LayoutHelper.createFrame(44, 44, Gravity.TOP | Gravity.START, 12, 16, 0, 0));
			return avatar;
		}
		
		@Override
		public TextView buildName(Context context) {
			TextView nameView = new TextView(context) {
				@Override
				public void setText(CharSequence text, BufferType type) {
					// Emoji in the name are swapped for drawn glyphs at 10dp, matched to the
					// current font metrics. Overriding setText makes this apply to every text set
					// on the view, not only the first.
					Paint.FontMetricsInt fontMetrics = getPaint().getFontMetricsInt();
					super.setText(Emoji.replaceEmoji(text, fontMetrics, AutoSizeEtx.dp(10), false), type);
				}
			};
			NotificationCenter.listenEmojiLoading(nameView);
			nameView.setTextColor(ContextCompat.getColor(context, R.color.text_1D1E25));
			nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dp(12));
			nameView.setMaxLines(1);
			nameView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			nameView.setLines(1);
			nameView.setEllipsize(TextUtils.TruncateAt.END);
			nameView.setLayoutParams(LayoutHelper.createFrame(-1, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 6, 0, 6, 0));
			return nameView;
		}
		
		@Override
		public HintDialogCell.ICountView buildCounter(Context context) {
			CounterViewFix counterView = new CounterViewFix(context, null);
			// Theme keys are set first, then explicit resource colours, the same pair the per-cell
			// skin callback reapplies.
			counterView.setColors(Theme.key_chats_unreadCounterText, Theme.key_chats_unreadCounter);
			counterView.setColorsValue(ContextCompat.getColor(context, R.color.text_ffffff), ContextCompat.getColor(context, R.color.bg_count));
			counterView.setGravity(Gravity.RIGHT);
			TextPaint textPaint = counterView.counterDrawable.textPaint;
			textPaint.setTextSize(AutoSizeEtx.dp(10));
			counterView.counterDrawable.textTopOffset = AutoSizeEtx.dp(2);
			// backgroundPadding and radius are assigned as raw floats, not passed through dp like
			// the neighbouring sizes.
			counterView.counterDrawable.backgroundPadding = 5.0f;
			counterView.counterDrawable.minCountWidth = AutoSizeEtx.dp(6);
			counterView.counterDrawable.radius = 8.0f;
			counterView.setLayoutParams(LayoutHelper.createFrame(-1, 18, Gravity.TOP, 0, 13, 8, 0));
			return counterView;
		}
		
		@Override
		public CheckBox2 buildCheckBox(Context context) {
			// The checkbox is built at size 21 and scaled to 0.67, so it draws at about 14 (21 ×
			// 0.67) inside its 24dp frame. The unchecked state is not drawn.
			CheckBox2 checkBox2 = new CheckBox2(context, 21);
			checkBox2.setColor(-1, Theme.key_windowBackgroundWhite, Theme.key_checkboxCheck);
			checkBox2.setDrawUnchecked(false);
			checkBox2.setLayoutParams(LayoutHelper.createFrame(24, 24, Gravity.TOP | Gravity.START, 38, 42, 0, 0));
			checkBox2.setScaleX(0.67f);
			checkBox2.setScaleY(0.67f);
			return checkBox2;
		}
		
		@Override
		public Rect getOnlineParam() {
			return new Rect(AutoSizeEtx.dp(50.5f), AutoSizeEtx.dp(54.5f), AutoSizeEtx.dp(4.5f), AutoSizeEtx.dp(3));
		}
		
		@Override
		public int getCheckCircleRadius() {
			return 0;
		}
	}
	
}
