/*
 * Shows a one-line search tip with a hashtag, plus an optional close button, inside a rounded bar.
 * show fills in the text and toggles visibility, and hide clears the stored query and tag. Both
 * notify the visibility listener only when the view actually switches between visible and gone.
 * Close clicks are counted in persistent preferences: on every third click the counter resets, and
 * the first time that happens a hint is shown, auxiliary search is disabled and a one-time flag is
 * set. Clicks on the bar report the current hashtag to the tip listener.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanmerex.common.AutoSizeEtx;
import com.lanmerex.setting.LanmerexSettings;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

import lanmerex.prefs.LanmerexPrefs;

public class AuxiliarySearchTipView extends FrameLayout {

    public Theme.ResourcesProvider resourcesProvider;
    public TextView textView;
    public ImageView closeButton;
    /**
     * Set by show even when it ends up hidden; cleared to null by hide.
     */
    public String hashTag;
    public String query;
    public LinearLayout container;
    public TipClickListener tipClickListener;
    public VisibilityListener visibilityListener;
    public SettingsNavigationListener settingsNavigationListener;

    public AuxiliarySearchTipView(Context context, Theme.ResourcesProvider resourcesProvider) {
        super(context);
        this.resourcesProvider = resourcesProvider;
        initViews();
    }

    public final void openSettings() {

        if (settingsNavigationListener != null) {
            settingsNavigationListener.navigateToSettings();
        }
    }

    public void hide() {
        // Read before the visibility changes, so repeated hide calls notify the listener only
        // once.
        boolean wasVisible = getVisibility() == View.VISIBLE;
        setVisibility(View.GONE);
        query = null;
        hashTag = null;
        // 通知隐藏
        if (visibilityListener != null && wasVisible) {
            visibilityListener.onTipsVisibilityChanged(false);
        }
    }

    public final void disableAuxiliarySearch() {
        LanmerexSettings.Companion.getInstance().setAuxiliarySearch(false);
    }

    public final GradientDrawable createBackgroundDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(ContextCompat.getColor(getContext(),R.color.chat_inFileBackground));
        float cornerRadius = AutoSizeEtx.dp(8);
        // GradientDrawable reads the array as x/y radius pairs for top-left, top-right,
        // bottom-right and bottom-left, so only the right-hand corners are rounded by 8dp.
        float[] radii = {
                0f, 0f,
                cornerRadius, cornerRadius,
                cornerRadius, cornerRadius,
                0f, 0f
        };
        drawable.setCornerRadii(radii);

        return drawable;
    }

    public final void onCloseClicked() {
        // The count is stored in preferences, so it carries over between views and app restarts.
        int clickCount = LanmerexPrefs.INSTANCE.getIntPref("close_click_count", 0) + 1;
        LanmerexPrefs.INSTANCE.putIntPref("close_click_count", clickCount);

        // For example, clicks one and two only hide the tip. Click three shows the hint and
        // disables the feature the first time the flag is unset, and every later third click just
        // resets the counter.
        if (clickCount >= 3) {
            if (!LanmerexPrefs.INSTANCE.getBooleanPref("auxiliary_search_tip_shown", false)) {
                showCloseHint();
                disableAuxiliarySearch();
                LanmerexPrefs.INSTANCE.putBooleanPref("auxiliary_search_tip_shown", true);
            }

            resetCloseClickCount();
        }

        // Runs on every close click, whether or not the threshold was reached.
        hide();
    }

    public final void initViews() {
        setMinimumHeight(AutoSizeEtx.dp(48));
        setBackground(createBackgroundDrawable());
        // 创建容器布局
        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);

        // 创建文本视图
        textView = new TextView(getContext());
        textView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlueText, resourcesProvider));
        // The size is given in pixels converted from 14dp, so it ignores the user's font scale.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dp(14));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        // With no ellipsis and up to ten lines, long tips wrap instead of being cut off.
        textView.setEllipsize(null);
        textView.setMaxLines(10);

        closeButton = new ImageView(getContext());
        closeButton.setColorFilter(Theme.getColor(Theme.key_windowBackgroundWhiteBlueText, resourcesProvider));
        closeButton.setImageResource(R.drawable.ic_close);
        closeButton.setScaleType(ImageView.ScaleType.CENTER);
        closeButton.setPadding(AutoSizeEtx.dp(4),0,0,0);
        // Starts hidden; show decides per call whether it appears.
        closeButton.setVisibility(GONE);

        // 添加到容器
        container.addView(textView,LayoutHelper.createLinear(0,
                LayoutHelper.WRAP_CONTENT,1f, Gravity.CENTER_VERTICAL,
                0,0,8,0));
        container.addView(closeButton,LayoutHelper.createLinear(24,24,
                0f, Gravity.CENTER_VERTICAL));

        // 添加到主布局
        addView(container, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT,
                LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL,
                16, 0, 16, 0));

        // Passes whatever hashTag holds at click time, which is null after hide.
        setOnClickListener(v -> {
            if (tipClickListener != null) {
                tipClickListener.onTipsClick(hashTag);
            }
        });

        closeButton.setOnClickListener(v -> onCloseClicked());
    }

    public final void resetCloseClickCount() {
        LanmerexPrefs.INSTANCE.putIntPref("close_click_count", 0);
    }

    public void show(String query, String hashTag, boolean showCloseButton) {
        boolean wasVisible = getVisibility() == View.VISIBLE;
        this.query = query;
        this.hashTag = hashTag;

        // A null, empty or whitespace-only query hides the view instead of showing an empty tip;
        // query and hashTag are still kept.
        if (query == null || query.trim().isEmpty()) {
            setVisibility(View.GONE);
            // 通知隐藏
            if (visibilityListener != null && wasVisible) {
                visibilityListener.onTipsVisibilityChanged(false);
            }
            return;
        }

        // 显示tips
        String tipText = String.format(LocaleController.getString(R.string.AuxiliarySearchTipsWithHash) , hashTag);
        textView.setText(tipText);

        // 显示或隐藏关闭按钮
        closeButton.setVisibility(showCloseButton ? VISIBLE : GONE);

        setVisibility(View.VISIBLE);

        // 通知显示
        if (visibilityListener != null && !wasVisible) {
            visibilityListener.onTipsVisibilityChanged(true);
        }
    }

    /**
     * The link in the hint calls openSettings, which does nothing unless a navigation listener was
     * set.
     */
    public final void showCloseHint() {
        String message = LocaleController.getString(R.string.AuxiliarySearchCloseTips);
        String actionText = LocaleController.getString(R.string.AuxiliarySearchCloseLink);
        // 使用 BulletinHelper 显示链接提示
        BulletinHelper.INSTANCE.postTipsLinkButtonBulletin(
                R.raw.contact_check, message, actionText, 3000, null,
                this::openSettings, null
        );
    }

    public void setOnSettingsNavigationListener(SettingsNavigationListener listener) {
        this.settingsNavigationListener = listener;
    }


    public void setOnTipsClickListener(TipClickListener listener) {
        this.tipClickListener = listener;
    }

    public void setOnTipsVisibilityChangeListener(VisibilityListener listener) {
        this.visibilityListener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    // 设置设置页面导航监听器的接口
    public interface SettingsNavigationListener {
        void navigateToSettings();
    }

    // 提示点击监听器
    public interface TipClickListener {
        void onTipsClick(String hashTag);
    }

    // 提示可见性变化监听器
    public interface VisibilityListener {
        void onTipsVisibilityChanged(boolean visible);
    }
}
