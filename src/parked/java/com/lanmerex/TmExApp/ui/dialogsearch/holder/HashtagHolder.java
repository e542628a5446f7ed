/*
 * Full-width text row, 56dp tall, that shows a DialogSearchItem's searchName. The constructor sets
 * padding, text size and colors in code on the TextView passed in. It also registers a skin
 * callback that sets the text color and the search-item background again.
 */
package com.lanmerex.TmExApp.ui.dialogsearch.holder;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerex.TmExApp.adapter.SuperViewHolder;
import com.lanmerex.TmExApp.ui.dialogsearch.IHolderServer;
import com.lanmerex.common.AutoSizeEtx;

import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.SearchExt.SearchExtHelper;

import skin.support.app.SkinCompatDelegate;

@SuppressWarnings({"unused"})
public class HashtagHolder extends SuperViewHolder<IHolderServer, SearchExtHelper.DialogSearchItem> {
    private TextView textView;

    public HashtagHolder(TextView itemView) {
        super(itemView);

        // RecyclerView layout params give the row full width and a fixed height of 56dp, scaled by
        // AutoSizeEtx.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, AutoSizeEtx.dp(56)));

        itemView.setGravity(Gravity.CENTER_VERTICAL);
        itemView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        itemView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.text_1D1E25));
        itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.bg_search_item));
        // This second call replaces the color set just above, so the row starts with the theme's
        // windowBackgroundWhite until the skin callback runs.
        itemView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        itemView.setPadding(AutoSizeEtx.dp(16), 0, AutoSizeEtx.dp(16), 0);

        textView = itemView;

        // Unlike GlobalLabelHolder, this callback is not invoked here, so the colors set above
        // stay until the delegate calls it.
        SkinCompatDelegate.injectSkinCompatSupportable(LayoutInflater.from(itemView.getContext()), () -> {
            itemView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.text_1D1E25));
            itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.bg_search_item));
        });
    }

    @Override
    public void onBindData(SearchExtHelper.DialogSearchItem data) {
        super.onBindData(data);

        // Only searchName is shown; no other field of the item affects this row.
        textView.setText(data.searchName);
    }
}
