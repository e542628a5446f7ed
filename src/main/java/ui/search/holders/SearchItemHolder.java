/*
 * Formats a bare TextView into a 56dp-high search suggestion row that shows the DialogSearchItem's
 * searchName, with text and background colors that follow the skin.
 */
package ui.search.holders;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerex.TmExApp.adapter.BaseViewHolder;
import com.lanmerex.common.AutoSizeEtx;

import app.ui2.SkinHelper;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.SearchExt.SearchExtHelper;

public class SearchItemHolder extends BaseViewHolder {

    public TextView textView;

    public void bindSearchItem(SearchExtHelper.DialogSearchItem item) {
        super.onBindData(item);
        textView.setText(item.searchName);
    }

    @Override
    public void onBindData(Object data) {
        bindSearchItem((SearchExtHelper.DialogSearchItem) data);
    }

    public SearchItemHolder(TextView textView) {
        super(textView);
        textView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                AutoSizeEtx.dp(56)
        ));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        // Text size uses AndroidUtilities.dp, unlike the AutoSizeEtx.dp used for the row height
        // and padding.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtilities.dp(16));
        textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.windowBackgroundWhiteBlackText));
        textView.setBackgroundColor(ContextCompat.getColor(textView.getContext(), R.color.windowBackgroundWhite));
        // This second call replaces the resource background just set, so the initial background
        // comes from Theme; the skin callback below later switches it back to the resource color.
        textView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        int padding = AutoSizeEtx.dp(16);
        textView.setPadding(padding, 0, padding, 0);
        // The field is assigned only after styling; the skin callback captures the constructor
        // parameter, which is the same view.
        this.textView = textView;
        SkinHelper.register(LayoutInflater.from(textView.getContext()), () -> {
            textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.windowBackgroundWhiteBlackText));
            textView.setBackgroundColor(ContextCompat.getColor(textView.getContext(), R.color.windowBackgroundWhite));
        });
    }
}
