/*
 * Builds a settings menu screen: a vertical list of six tappable text rows, with a shadow divider
 * after the third, where each row opens its own settings or log screen. updateRows gives each row
 * a fixed position and sets the total count, and it must run in onFragmentCreate before the
 * adapter reads itemCount. The click listener and RowAdapter both compare positions against these
 * same fields, so row order is defined in one place. The type from getItemViewType decides which
 * cell is created, bound and enabled.
 */
package com.lanmerex.setting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerex.nortavan.BlockMessageFragment;
import com.lanmerex.explore.timeline.selectchannel.ChannelSettingFragment;
import com.lanmerex.general.GeneralFragment;
import com.lanmerex.premium.BandwidthSettingFragment;
import com.lanmerex.video.VideoSettingFragment;

import org.telegram.group.R;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.CallLogActivity;
import org.telegram.ui.Cells.ShadowSectionCell;
import org.telegram.ui.Cells.TextCell;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;

public class GeneralActivity extends BaseFragment {

	
	private RecyclerListView recyclerView;
	private RowAdapter adapter;
	private int bandwidthRow;
	private int channelRow;
	private int videoRow;
	private int shadowRow;
	private int itemCount;
	private int callLogRow;
	private int generalRow;
	private int blockRow;
	
	/**
	 * Numbers rows consecutively from zero: bandwidth 0, channel 1, video 2, shadow 3, call log 4,
	 * block 5, general 6, which leaves itemCount at 7. Reordering these lines reorders both the
	 * screen and the click targets.
	 */
	private void updateRows(){
		itemCount = 0;
		
		bandwidthRow = itemCount++;
		channelRow = itemCount++;
		videoRow = itemCount++;
		shadowRow = itemCount++;
		callLogRow = itemCount++;
		blockRow = itemCount++;
		generalRow = itemCount++;
		// On the first call from onFragmentCreate the adapter is not built yet, so no refresh is
		// sent.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public View createView(Context context) {
		actionBar.setBackButtonImage(R.drawable.ic_ab_back);
		actionBar.setAllowOverlayTitle(true);
		actionBar.setTitle(LocaleController.getString(R.string.General));
		
		actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
			@Override
			public void onItemClick(int id) {
				// Id -1 is the back button configured above; tapping it closes this screen.
				if (id == -1) {
					finishFragment();
				}
			}
		});
		adapter = new RowAdapter(context);
		FrameLayout contentView = new FrameLayout(context);
		
		fragmentView = contentView;
		contentView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
		
		recyclerView = new RecyclerListView(context);
		// Predictive animations are turned off and the item animator is removed below, so
		// full-list refreshes from onResume redraw without animating.
		recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false) {
			@Override
			public boolean supportsPredictiveItemAnimations() {
				return false;
			}
		});
		
		recyclerView.setVerticalScrollBarEnabled(false);
		recyclerView.setLayoutAnimation(null);
		recyclerView.setItemAnimator(null);
		contentView.addView(recyclerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
		recyclerView.setAdapter(adapter);
		recyclerView.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
			@Override
			public void onItemClick(View view,int position) {
				// isEnabled marks the shadow row as disabled, so taps on the divider stop here; a
				// position that matches no row field also falls through with no action.
				if (!view.isEnabled()) {
					return;
				}
				if (position == bandwidthRow) {
					presentFragment(new BandwidthSettingFragment());
				} else if (position == channelRow) {
					presentFragment(new ChannelSettingFragment());
				} else if (position == videoRow) {
					presentFragment(new VideoSettingFragment());
				} else if (position == callLogRow) {

					presentFragment(new CallLogActivity());
				} else if (position == blockRow) {
					presentFragment(new BlockMessageFragment());
				} else if (position == generalRow) {
					presentFragment(new GeneralFragment());
				}
				
			}
		});
		
		return fragmentView;
	}
	
	@Override
	public boolean onFragmentCreate() {
		super.onFragmentCreate();
		updateRows();
		return true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reapplies the adjust-resize window mode each time the screen returns, then rebinds every
		// row so its text and icon are set again.
		AndroidUtilities.requestAdjustResize(getParentActivity(), classGuid);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onTransitionAnimationProgress(boolean isOpen, float progress) {
		super.onTransitionAnimationProgress(isOpen, progress);
		if (fragmentView != null) {
			fragmentView.invalidate();
		}
	}
	
	private class RowAdapter extends RecyclerListView.SelectionAdapter{
		private Context context;
		
		public RowAdapter(Context context){
			this.context = context;
		}
		
		
		@Override
		public int getItemCount() {
			return itemCount;
		}
		
		@Override
		public int getItemViewType(int position) {
			// Every position except shadowRow maps to type 1 (a text cell), including positions
			// outside the known rows; only the divider gets type 2.
			if (position != bandwidthRow && position != channelRow && 
				position != videoRow && position != callLogRow 
				&& position != blockRow && position != generalRow) {
				if (position == shadowRow) {
					return 2;
				}
				return 1;
			}
			return 1;
		}
		
		@Override
		public boolean isEnabled(RecyclerView.ViewHolder holder) {
			int viewType = holder.getItemViewType();
			// Type 0 is never produced by getItemViewType, so in practice text rows are clickable
			// and the divider is not.
			return viewType == 0 || viewType == 1;
		}
		
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			switch (holder.getItemViewType()) {
				case 1:
					TextCell textCell = (TextCell) holder.itemView;
					// Tags the cell with its position, then gives each known row a localized
					// title, an empty value string and its own icon.
					textCell.setTag(position);
					textCell.setPrioritizeTitleOverValue(false);
					if (position == bandwidthRow) {
						textCell.setTextAndValueAndIcon(LocaleController.getString(R.string.download_speed_title), "", true,R.drawable.download_acceleration,true);
					} else if (position == channelRow) {
						textCell.setTextAndValueAndIcon(LocaleController.getString(R.string.timeline_name), "", true,R.drawable.channel_flow,true);
					}else if (position == videoRow) {
						textCell.setTextAndValueAndIcon(LocaleController.getString(R.string.video_name), "", true,R.drawable.video_flow,true);
					}else if (position == callLogRow) {
						textCell.setTextAndValueAndIcon(LocaleController.getString(R.string.VoipChatRecentCalls), "", true,R.drawable.msg_calls,true);
					}else if (position == blockRow) {
						textCell.setTextAndValueAndIcon(LocaleController.getString(R.string.FilterAvailableTitle), "", true,R.drawable.msg2_discussion,true);
					}else if (position == generalRow) {
						textCell.setTextAndValueAndIcon(LocaleController.getString(R.string.Customize), "", true,R.drawable.msg_settings,true);
					}
					break;
				case 2:
					break;
				default:
					return;
			}
			// Both text and shadow cells reach this line; only unknown view types return early and
			// skip it.
			holder.itemView.setBackground(Theme.getThemedDrawableByKey(context, R.drawable.greydivider, Theme.key_windowBackgroundGrayShadow));
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view;
			if (viewType != 2) {
				view = new TextCell(context);
				view.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
			} else {
				view = new ShadowSectionCell(context);
			}
			return new RecyclerListView.Holder(view);
		}

		@Override
		public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
			// Text cells are set back to a white background each time they are attached; shadow
			// cells keep the drawable set in onBindViewHolder.
			if (holder.getItemViewType() != 2) {
				holder.itemView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
			}
		}
	}
}
