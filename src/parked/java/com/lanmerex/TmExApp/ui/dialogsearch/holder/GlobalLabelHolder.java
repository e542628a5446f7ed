/*
 * Header row for a global search section. The Integer kind in the bound item's extraData is mapped
 * through the domain context to an icon and a title, and any other value blanks the row. The
 * background color is applied once at construction and registered with the skin delegate so it can
 * be applied again.
 */
package com.lanmerex.TmExApp.ui.dialogsearch.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanmerex.TmExApp.adapter.SuperViewHolder;
import com.lanmerex.TmExApp.ui.dialogsearch.IHolderServer;
import com.lanmerex.TmExApp.ui.dialogsearch.data.FakeDialogSearchLabelItem;

import org.telegram.messenger.R;

import skin.support.app.SkinCompatDelegate;
import skin.support.widget.SkinCompatSupportable;

@SuppressWarnings({"unused"})
public class GlobalLabelHolder extends SuperViewHolder<IHolderServer, FakeDialogSearchLabelItem> {
    private final SkinCompatSupportable skinCompatSupportable;
    private final ImageView icon;
    private final TextView title;

    public GlobalLabelHolder(View itemView) {
        super(itemView);

        icon = itemView.findViewById(R.id.label_icon);
        title = itemView.findViewById(R.id.label_title);

        // The empty listener makes the header clickable without performing any action.
        itemView.setOnClickListener(v -> {

        });

        // Reads bg_search_item again each time it runs, so the background follows the active
        // skin's resources.
        skinCompatSupportable = new SkinCompatSupportable() {
            @Override
            public void applySkin() {
                itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.bg_search_item));
            }
        };
        // Applied at once so the first display already has the search-item background.
        skinCompatSupportable.applySkin();

        // Registered on the inflater of the row's context, which ties the callback to that
        // context's skin updates.
        SkinCompatDelegate.injectSkinCompatSupportable(LayoutInflater.from(itemView.getContext()), skinCompatSupportable);
    }

    @Override
    public void onBindData(FakeDialogSearchLabelItem data) {
        super.onBindData(data);

        Object extraData = data.extraData;
        if (extraData instanceof Integer) {
            int kind = (Integer) extraData;
            icon.setImageResource(mDomainContext.mapGlobalLabelIcon(kind));
            title.setText(mDomainContext.mapGlobalLabelTitle(kind));
        } else {
            // Resource 0 clears the icon and the empty title blanks the text, so a recycled header
            // keeps nothing from an earlier bind.
            icon.setImageResource(0);
            title.setText("");
        }
    }
}
