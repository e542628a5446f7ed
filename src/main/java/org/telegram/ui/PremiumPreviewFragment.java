/*
 * The Premium screen that an upgrade prompt opens (for example the bulletin shown when the daily
 * summary limit is reached). It tells what Premium adds; source names the prompt that opened it.
 */
package org.telegram.ui;

import org.telegram.ui.ActionBar.ThemeDescription;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;

public class PremiumPreviewFragment extends BaseFragment {

    public final String source;

    public PremiumPreviewFragment(String source) {
        this.source = source;
    }

    @Override
    public View createView(Context context) {
        CodeFieldLayout.setUpActionBar(this, actionBar, LocaleController.getString(R.string.PremiumPreviewTitle));
        TextView info = new TextView(context);
        info.setText(LocaleController.getString(R.string.PremiumPreviewInfo));
        info.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        info.setPadding(AndroidUtilities.dp(20), AndroidUtilities.dp(20), AndroidUtilities.dp(20), AndroidUtilities.dp(20));
        info.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        info.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        return fragmentView = info;
    }

    @Override
    public java.util.ArrayList<ThemeDescription> getThemeDescriptions() {
        java.util.ArrayList<ThemeDescription> descriptions = new java.util.ArrayList<>();
        descriptions.add(new ThemeDescription(null, 0, null, null, null, new PremiumPreviewThemeDelegate(this), Theme.key_windowBackgroundWhiteBlackText));
        return descriptions;
    }

    /** After a theme colour changed: the text and its page take the new colours. */
    public static void onThemeColorSet(PremiumPreviewFragment fragment) {
        if (fragment.fragmentView instanceof TextView) {
            TextView info = (TextView) fragment.fragmentView;
            info.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
            info.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        }
    }

    /** The glass over the Premium screen shows its page. */
    public static void captureBlur(PremiumPreviewFragment fragment, android.graphics.Canvas canvas, android.graphics.RectF position) {
        org.telegram.ui.Components.blur3.utils.Blur3Utils.captureView(fragment.fragmentView, canvas, position);
    }
}
