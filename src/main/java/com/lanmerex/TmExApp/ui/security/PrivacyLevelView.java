package com.lanmerex.TmExApp.ui.security;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.databinding.PrivacyItemLayoutBinding;
import org.telegram.ui.ActionBar.Theme;

/**
 * One privacy level block of the "Essential security" screen (privacy_item_layout): icon, title,
 * HTML description and a radio mark. With enableClick a tap selects the block and tells the
 * listener; the screen unselects the other blocks. A custom block also shows an "Edit" tag that
 * opens the detailed settings.
 */
public class PrivacyLevelView extends ConstraintLayout {

    public final PrivacyItemLayoutBinding binding;

    public PrivacyLevelView(Context context) {
        this(context, null);
    }

    public PrivacyLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.privacy_item_layout, this);
        binding = PrivacyItemLayoutBinding.bind(this);
        int padding = AndroidUtilities.dp(14);
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        binding.privacyTitleText.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        binding.privacyDescriptionText.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText2));
        binding.privacyTagText.setText(LocaleController.getString("Edit", R.string.Edit));
    }

    public void setChecked(boolean checked) {
        binding.privacyRadioImage.setSelected(checked);
    }

    public void setTitleIcon(int icon) {
        binding.privacyIconImage.setImageResource(icon);
    }

    public void seTitleText(String text) {
        binding.privacyTitleText.setText(text);
    }

    public void setDescribeText(String htmlText) {
        binding.privacyDescriptionText.setText(Html.fromHtml(htmlText.trim(), Html.FROM_HTML_MODE_COMPACT).toString().trim());
    }

    /** A tap on the block selects it and reports true to the listener. */
    public void enableClick(ItemStateChangeListener listener) {
        setOnClickListener(v -> {
            setChecked(true);
            listener.onItemStateChanged(true);
        });
    }

    /** Shows (custom) or hides the "Edit" tag; a tap on the tag runs onEdit. */
    public void isCustom(boolean custom, Runnable onEdit) {
        binding.privacyTagText.setVisibility(custom ? View.VISIBLE : View.GONE);
        binding.privacyTagText.setOnClickListener(custom ? v -> onEdit.run() : null);
    }
}
