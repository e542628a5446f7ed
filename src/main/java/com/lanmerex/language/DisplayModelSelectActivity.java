/*
 * A settings screen for choosing how a single translation is shown, with two radio rows whose
 * choice is kept in the global main settings under translate_single_display. The static
 * displayMode caches that value, with -1 meaning not yet read; getDisplayMode loads it once and
 * saveDisplayMode writes both the cache and the settings. createView builds the header text and
 * two OptionRow rows, syncs the radio buttons, then bindViews sets the texts and the click
 * handlers that route through selectMode. The static getters work without the screen being open.
 */
package com.lanmerex.language;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanmerex.common.AutoSizeEtx;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.RadioButton;

public class DisplayModelSelectActivity extends BaseFragment {
    public TextView tipsText;

    public OptionRow messageOption;
    public OptionRow popupOption;

    /**
     * -1 marks the cache as unloaded; any other value is returned by getDisplayMode without
     * reading settings again.
     */
    public static int displayMode = -1;

    /**
     * Must run after createView has created tipsText and both rows, or these calls hit null
     * fields. Clicks pass 0 for the message row and 1 for the popup row.
     */
    private void bindViews() {
        tipsText.setText(LocaleController.getString("TranslateDisplayTips", R.string.TranslateDisplayTips));

        messageOption.titleText.setText(LocaleController.getString("TranslateDisplayMessageTitle", R.string.TranslateDisplayMessageTitle));
        messageOption.container.setOnClickListener(view -> selectMode(0));

        popupOption.titleText.setText(LocaleController.getString("TranslateDisplayPopupTitle", R.string.TranslateDisplayPopupTitle));
        popupOption.container.setOnClickListener(view -> selectMode(1));
    }

    /**
     * The title of the checked row: mode 1 is the popup row, any other mode, including the default
     * 0, the message row.
     */
    public static String getCurrentModeTitle() {
        if (getDisplayMode() == 1) {
            return LocaleController.getString("TranslateDisplayPopup", R.string.TranslateDisplayPopup);
        }
        return LocaleController.getString("TranslateDisplayMessage", R.string.TranslateDisplayMessage);
    }

    /**
     * Reads settings at most once while the cache stays set, and a missing key yields 0. Changes
     * to the stored value made by other code are not seen unless they go through saveDisplayMode.
     */
    public static int getDisplayMode() {
        if (displayMode == -1) {
            displayMode = MessagesController.getGlobalMainSettings().getInt("translate_single_display", 0);
        }
        return displayMode;
    }

    /**
     * The null guard covers calls made before createView has built the rows, since selectMode is
     * public; the second argument true animates the change.
     */
    private void updateCheckedStates() {
        if (messageOption == null || popupOption == null) {
            return;
        }
        messageOption.radioButton.setChecked(getDisplayMode()==0, true);

        popupOption.radioButton.setChecked(getDisplayMode()==1, true);
    }

    /**
     * The cache is set first, so getDisplayMode sees the new mode at once even though apply writes
     * the settings in the background.
     */
    public static void saveDisplayMode(int mode) {
        displayMode = mode;
        MessagesController.getGlobalMainSettings().edit().putInt("translate_single_display", displayMode).apply();

    }

    /**
     * Builds a 1dp gray line spanning the width, inset 16dp at the start to line up with the row
     * padding.
     */
    public final View createDivider(Context context) {
        View divider = new View(context);
        divider.setBackgroundColor(ContextCompat.getColor(context, R.color.windowBackgroundGray));

        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                AutoSizeEtx.dp(1.0F)
        );
        dividerParams.setMarginStart(AutoSizeEtx.dp(16.0F));
        divider.setLayoutParams(dividerParams);
        return divider;
    }

    /**
     * Choosing the mode already in effect returns early, so neither the settings nor the radio
     * buttons are touched; for example, tapping the message row while the mode is 0 does nothing.
     */
    public final void selectMode(int mode) {
        if (getDisplayMode() == mode) {
            return;
        }
        saveDisplayMode(mode);
        updateCheckedStates();
    }

    @Override
    public ActionBar createActionBar(Context context) {
        ActionBar actionBar = super.createActionBar(context);
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("TranslateButtonSingleDisplay", R.string.TranslateButtonSingleDisplay));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Only id -1 is handled, closing the screen; no other menu items are added here.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        return actionBar;
    }

    @Override
    public View createView(Context context) {
        LinearLayout cached = new LinearLayout(context);
        cached.setOrientation(LinearLayout.VERTICAL);

        tipsText = new TextView(context);
        tipsText.setMaxLines(1);
        tipsText.setEllipsize(TextUtils.TruncateAt.END);
        // The size is already in pixels from AutoSizeEtx.dp, so COMPLEX_UNIT_PX keeps it from
        // being scaled a second time.
        tipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dp(13.0F));
        tipsText.setTextColor(ContextCompat.getColor(context, R.color.windowBackgroundWhiteBlueHeader));
        tipsText.setGravity(Gravity.CENTER_VERTICAL);
        tipsText.setPadding(AutoSizeEtx.dp(16.0F), 0, 0, 0);

        LinearLayout.LayoutParams tipsParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                AutoSizeEtx.dp(42.0F)
        );
        cached.addView(tipsText, tipsParams);

        // Each OptionRow adds itself to cached when it is built, so construction order sets the
        // screen order: tips, message row, divider, popup row, divider.
        messageOption = new OptionRow(cached);
        cached.addView(createDivider(context));
        popupOption = new OptionRow(cached);
        cached.addView(createDivider(context));


        updateCheckedStates();
        bindViews();

        fragmentView = cached;
        return cached;
    }

    public static class OptionRow {
        public LinearLayout container;
        public TextView titleText;
        public RadioButton radioButton;

        /**
         * Builds a horizontal row and appends it to parent at full width and 42dp height. The
         * title has zero width with weight 1, so it fills whatever the 16dp radio button and
         * margins leave, and it is cut with an ellipsis after one line.
         */
        public OptionRow(ViewGroup parent) {
            Context context = parent.getContext();
            // 创建容器
            container = new LinearLayout(context);
            container.setPadding(AutoSizeEtx.dp(16.0F), 0, AutoSizeEtx.dp(13.0F), 0);
            container.setOrientation(LinearLayout.HORIZONTAL);

            // 创建标题文本
            titleText = new TextView(context);
            titleText.setGravity(Gravity.CENTER_VERTICAL);
            titleText.setMaxLines(1);
            titleText.setEllipsize(TextUtils.TruncateAt.END);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dp(14.0F));
            titleText.setTextColor(ContextCompat.getColor(context, R.color.windowBackgroundWhiteBlackText));


            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            titleParams.weight = 1;
            titleParams.gravity = Gravity.CENTER_VERTICAL;
            titleParams.setMarginEnd(AutoSizeEtx.dp(10.0F));
            container.addView(titleText, titleParams);

            // 创建选择按钮
            radioButton = new RadioButton(context);
            radioButton.setSize(AutoSizeEtx.dp(16.0F));
            radioButton.setColor(Theme.getColor(Theme.key_radioBackground), Theme.getColor(Theme.key_radioBackgroundChecked));

            LinearLayout.LayoutParams checkParams = new LinearLayout.LayoutParams(
                    AutoSizeEtx.dp(16.0F),
                    AutoSizeEtx.dp(16.0F)
            );
            checkParams.gravity = Gravity.CENTER_VERTICAL;
            container.addView(radioButton, checkParams);

            // 将容器添加到父视图
            LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    AutoSizeEtx.dp(42.0F)
            );
            parent.addView(container, containerParams);
        }
    }
}
