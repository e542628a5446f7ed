/*
 * Binds a section header row: a title from the layout, plus an animated action label added at the
 * right edge during construction. Each bind decides whether the label shows, what text it carries
 * and whether a tap on it reaches mDomainContext.click with the current adapter position. onUpdate
 * re-sets only the label text, with animation, when the retract state changes.
 */
package com.lanmerex.TmExApp.ui.dialogsearch.holder;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanmerex.TmExApp.adapter.SuperViewHolder;
import com.lanmerex.TmExApp.ui.dialogsearch.IHolderServer;
import com.lanmerex.TmExApp.ui.dialogsearch.data.ClassificationList;
import com.lanmerex.common.AutoSizeEtx;
import com.lanmerex.widget.LayoutHelper;

import org.telegram.messenger.R;
import org.telegram.ui.Components.AnimatedTextView;

import skin.support.app.SkinCompatDelegate;
import skin.support.widget.SkinCompatSupportable;

public class LabelHolder extends SuperViewHolder<IHolderServer, ClassificationList.ClassificationItem> {
	
	private final SkinCompatSupportable skinCompatSupportable;
	
	private TextView title;
	private AnimatedTextView label;
	public static int RETRACT_UPDATE_CODE = 1;
	
	public LabelHolder(View itemView) {
		super(itemView);
		
		title = itemView.findViewById(R.id.label_title);
		// itemView must be a FrameLayout, or the cast below fails. The label is appended to it
		// 16dp from the right and centred vertically.
		label = new AnimatedTextView(itemView.getContext(), true, true, true);
		((FrameLayout) itemView).addView(label, LayoutHelper.createFrame(-2, -1, Gravity.CENTER_VERTICAL | Gravity.RIGHT, 0, 0, 16, 0));
		
		label.setTextSize(AutoSizeEtx.dp(12));
		label.setGravity(Gravity.CENTER);
		
		// Consume clicks on the header row
		itemView.setOnClickListener(v -> {
		
		});
		
		skinCompatSupportable = () -> {
			label.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.text_4577f7));
		};
		// Applied once right away so the label has its colour before any skin change fires.
		skinCompatSupportable.applySkin();
		
		SkinCompatDelegate.injectSkinCompatSupportable(LayoutInflater.from(itemView.getContext()), skinCompatSupportable);
	}
	
	@Override
	public void onBindData(ClassificationList.ClassificationItem data) {
		super.onBindData(data);
		
		title.setText(data.getTitle());
		
		// Types 10 and 11 always show des1 and take priority over the retract check.
		if (data.getType() == 10 || data.getType() == 11) {
			label.setVisibility(View.VISIBLE);
			label.setText(data.getDes1());
			label.setOnClickListener(v -> {
				mDomainContext.click(getAdapterPosition(), data);
			});
		} else if (data.canRetract()) {
			label.setVisibility(View.VISIBLE);
			// A retracted item shows des1 and an expanded one shows des2. The false second
			// argument sets the text without animating it on a fresh bind.
			if (data.isRetract()) {
				label.setText(data.getDes1(), false, true);
			} else {
				label.setText(data.getDes2(), false, false);
			}
			label.setOnClickListener(v -> {
				mDomainContext.click(getAdapterPosition(), data);
			});
		} else {
			// INVISIBLE rather than GONE keeps the header's layout unchanged when there is no
			// label.
			label.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onUpdate(ClassificationList.ClassificationItem data, int update) {
		super.onUpdate(data, update);
		// Only RETRACT_UPDATE_CODE is handled. The text is swapped with animation (true), and the
		// click listener and visibility keep their bound state.
		if (update == RETRACT_UPDATE_CODE) {
			if (data.canRetract()) {
				if (data.isRetract()) {
					label.setText(data.getDes1(), true, true);
				} else {
					label.setText(data.getDes2(), true, false);
				}
			}
		}
	}
}
