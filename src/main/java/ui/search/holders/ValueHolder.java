/*
 * Renders a result-group header: a title from the inflated layout, plus an AnimatedTextView added
 * on the right that shows the group's expanded or collapsed text and toggles the section through
 * SearchCallbacks. bindItem does the full bind, while onUpdate goes through bindUpdate and only
 * animates the value text for partial updates.
 */
package ui.search.holders;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanmerex.TmExApp.adapter.BaseViewHolder;
import com.lanmerex.common.AutoSizeEtx;

import app.search.dialogs.SearchCallbacks;

import app.search.SearchEntries;

import app.ui2.LayoutParamsFactory;

import app.ui2.SkinHelper;

import skin.widget.SkinSupportable;

import org.telegram.messenger.R;
import org.telegram.ui.Components.AnimatedTextView;

public class ValueHolder extends BaseViewHolder {

    /**
     * The update code that bindUpdate reacts to; it is a mutable static, so changing it affects
     * every ValueHolder.
     */
    public static int updateType = 1;

    public TextView titleView;
    public AnimatedTextView valueView;

    public final SkinSupportable skinListener;

    public ValueHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.label_title);
        valueView = new AnimatedTextView(itemView.getContext(), true, true, true);
        ((FrameLayout) itemView).addView(valueView, LayoutParamsFactory.createFrameGravityMargins(-2, -1, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 16, 0));
        valueView.setTextSize(AutoSizeEtx.dp(12));
        valueView.setGravity(Gravity.CENTER);
        itemView.setOnClickListener(v -> {
        });
        skinListener = () -> valueView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.windowBackgroundWhiteValueText));
        skinListener.applySkin();
        SkinHelper.register(LayoutInflater.from(itemView.getContext()), skinListener);
    }

    public void bindUpdate(SearchEntries.ResultGroup data, int updateType_1) {
        super.onUpdate(data, updateType_1);
        // Example: onUpdate(group, 1) on a counted, expanded group animates to expandedText with
        // the third flag true; any other code, or a group without a counter, leaves the view
        // unchanged.
        if (updateType_1 == updateType && data.hasCounter()) {
            if (data.isExpanded()) {
                valueView.setText(data.expandedText(), true, true);
            } else {
                valueView.setText(data.collapsedText(), true, false);
            }
        }
    }


    public void bindItem(SearchEntries.ResultGroup data) {
        super.onBindData(data);
        titleView.setText(data.title());
        // Types 10 and 11 always show expandedText without animation and stay toggleable even
        // without a counter. Otherwise the value is shown only for counted groups, and is hidden
        // but still laid out when there is no counter.
        if (data.type() == 10 || data.type() == 11) {
            valueView.setVisibility(View.VISIBLE);
            valueView.setText(data.expandedText());
            // getAdapterPosition is read when the view is tapped, not when it is bound, so the
            // current position is reported even after items move.
            valueView.setOnClickListener(v -> {
                ((SearchCallbacks) mDomainContext).toggleSection(getAdapterPosition(), data);
            });
        } else if (data.hasCounter()) {
            valueView.setVisibility(View.VISIBLE);
            if (data.isExpanded()) {
                valueView.setText(data.expandedText(), false, true);
            } else {
                valueView.setText(data.collapsedText(), false, false);
            }
            valueView.setOnClickListener(v -> {
                ((SearchCallbacks) mDomainContext).toggleSection(getAdapterPosition(), data);
            });
        } else {
            valueView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBindData(Object data) {
        bindItem((SearchEntries.ResultGroup) data);
    }

    @Override
    public void onUpdate(Object data, int updateType_1) {
        bindUpdate((SearchEntries.ResultGroup) data, updateType_1);
    }
}
