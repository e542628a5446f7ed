/*
 * Binds a label row with an icon and a title, resolved through the SearchContext from an Integer
 * filter type. The constructor paints the row background once and registers the same skin
 * callback. Taps on the row are consumed without any action.
 */
package app.search.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanmerex.TmExApp.adapter.BaseViewHolder;

import app.search.dialogs.SearchContext;

import app.hashtag.data.HashtagSearchItem;

import skin.LayoutInflation;

import theme.SkinAware;

import org.telegram.messenger.R;

public class LabelHolder extends BaseViewHolder {
    private final ImageView iconView;
    private final TextView titleView;
    private final SkinAware skinCallback;

    public LabelHolder(View view) {
        super(view);
        iconView = view.findViewById(R.id.label_icon);
        titleView = view.findViewById(R.id.label_title);
        view.setOnClickListener(LabelHolder::onLabelClick);
        skinCallback = () -> applyBackground(view);
        skinCallback.applySkin();
        LayoutInflation.register(LayoutInflater.from(view.getContext()), skinCallback);
    }

    private static void applyBackground(View view) {
        view.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.windowBackgroundWhite));
    }

    // Consumes clicks on the label row without any action.
    private static void onLabelClick(View view) {
    }

    public void bindLabel(HashtagSearchItem item) {
        super.onBindData(item);
        Object extra = item.extraData;
        // Only an Integer extraData counts as a filter type. Both the icon and the title come from
        // SearchContext, so mDomainContext must be a SearchContext before binding.
        if (extra instanceof Integer) {
            int filterType = (int) extra;
            iconView.setImageResource(((SearchContext) mDomainContext).getFilterIcon(filterType));
            titleView.setText(((SearchContext) mDomainContext).getFilterTitle(filterType));
        } else {
            // With any other extraData, resource id 0 removes the icon and the title is emptied.
            // This keeps a recycled row from showing a stale label.
            iconView.setImageResource(0);
            titleView.setText("");
        }
    }

    @Override
    public void onBindData(Object data) {
        bindLabel((HashtagSearchItem) data);
    }
}
