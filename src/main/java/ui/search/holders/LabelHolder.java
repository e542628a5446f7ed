/*
 * Shows a section label whose icon and title SearchCallbacks looks up from an integer type carried
 * in the LabelModel, and keeps the row background on the current skin color.
 */
package ui.search.holders;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanmerex.TmExApp.adapter.BaseViewHolder;

import app.search.dialogs.SearchCallbacks;

import app.search.LabelModel;

import app.ui2.SkinHelper;

import skin.widget.SkinSupportable;

import org.telegram.messenger.R;

public class LabelHolder extends BaseViewHolder {

    public final ImageView iconView;
    public final TextView titleView;

    public final SkinSupportable skinListener;

    public LabelHolder(View itemView) {
        super(itemView);
        iconView = itemView.findViewById(R.id.label_icon);
        titleView = itemView.findViewById(R.id.label_title);
        // An empty listener marks the row clickable while doing nothing on tap.
        itemView.setOnClickListener(v -> {
        });
        skinListener = () -> itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.windowBackgroundWhite));
        // The callback is applied once now, so the row has the skin background before its first
        // bind, and is then registered for later skin changes.
        skinListener.applySkin();
        SkinHelper.register(LayoutInflater.from(itemView.getContext()), skinListener);
    }

    public void bindLabel(LabelModel data) {
        super.onBindData(data);
        // Only an Integer extraData selects an icon and title; anything else, including null,
        // clears both with resource 0 and empty text.
        if (data.extraData instanceof Integer type) {
            iconView.setImageResource(((SearchCallbacks) mDomainContext).getItemType(type));
            titleView.setText(((SearchCallbacks) mDomainContext).getItemTitle(type));
        } else {
            iconView.setImageResource(0);
            titleView.setText("");
        }
    }

    @Override
    public void onBindData(Object data) {
        bindLabel((LabelModel) data);
    }

}
