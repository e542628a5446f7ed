/*
 * Shows a search name as a plain TextView row. The row matches its parent's width, is 56 dp tall
 * and has 16 dp of padding on each side. The constructor sets the style directly and registers a
 * callback that reapplies the text and background colors. Binding shows the item's searchName.
 */
package app.search.dialog;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerex.TmExApp.adapter.BaseViewHolder;
import com.lanmerex.common.AutoSizeEtx;

import skin.LayoutInflation;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.SearchExt.SearchExtHelper;

public class SearchNameHolder extends BaseViewHolder {
    private TextView nameView;

    public SearchNameHolder(TextView view) {
        super(view);
        // The row needs RecyclerView.LayoutParams. A width of -1 means match parent.
        view.setLayoutParams(new RecyclerView.LayoutParams(-1, AutoSizeEtx.dp(56)));
        view.setGravity(Gravity.CENTER_VERTICAL);
        // The text size is 16 units given in raw pixels, converted with AndroidUtilities.dp
        // instead of the AutoSizeEtx.dp used for the height and padding.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtilities.dp(16));
        view.setTextColor(ContextCompat.getColor(view.getContext(), R.color.windowBackgroundWhiteBlackText));
        view.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.windowBackgroundWhite));
        // This second call runs last, so at construction the background is the theme's
        // key_windowBackgroundWhite color. The registered callback instead uses the R.color
        // resource.
        view.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        view.setPadding(AutoSizeEtx.dp(16), 0, AutoSizeEtx.dp(16), 0);
        this.nameView = view;
        // The lambda is passed straight to register and not stored, so the holder keeps no
        // reference to it. It is also not run here; the colors above cover the first draw.
        LayoutInflation.register(LayoutInflater.from(view.getContext()), () -> applyColors(view));
    }

    private static void applyColors(TextView view) {
        view.setTextColor(ContextCompat.getColor(view.getContext(), R.color.windowBackgroundWhiteBlackText));
        view.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.windowBackgroundWhite));
    }

    public void bindSearchName(SearchExtHelper.DialogSearchItem item) {
        super.onBindData(item);
        // searchName is copied as it is, and a recycled row shows whatever the item holds.
        nameView.setText(item.searchName);
    }

    @Override
    public void onBindData(Object data) {
        bindSearchName((SearchExtHelper.DialogSearchItem) data);
    }
}
