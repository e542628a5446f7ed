/*
 * Adds a proxy: server, port, user name and password (SOCKS5), or a secret (MTProto). Save checks
 * the server and port, adds the proxy to SharedConfig's list, chooses it and turns the proxy on.
 */
package org.telegram.ui;

import android.content.Context;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.SharedConfig;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.Components.EditTextBoldCursor;
import org.telegram.ui.Components.LayoutHelper;

import java.util.ArrayList;

public class ProxySettingsActivity extends BaseFragment {

    private static final int FIELD_ADDRESS = 0;
    private static final int FIELD_PORT = 1;
    private static final int FIELD_USER = 2;
    private static final int FIELD_PASSWORD = 3;
    private static final int FIELD_SECRET = 4;

    private LinearLayout layout;
    private final EditTextBoldCursor[] fields = new EditTextBoldCursor[5];
    private TextView saveButton;

    @Override
    public View createView(Context context) {
        CodeFieldLayout.setUpActionBar(this, actionBar, LocaleController.getString(R.string.ProxyDetails));
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(AndroidUtilities.dp(20), AndroidUtilities.dp(12), AndroidUtilities.dp(20), AndroidUtilities.dp(20));
        int[] hints = {R.string.UseProxyAddress, R.string.UseProxyPort, R.string.UseProxyUsername, R.string.UseProxyPassword, R.string.UseProxySecret};
        for (int i = 0; i < fields.length; i++) {
            EditTextBoldCursor field = new EditTextBoldCursor(context);
            field.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            field.setSingleLine(true);
            field.setHint(LocaleController.getString(hints[i]));
            field.setInputType(i == FIELD_PORT ? InputType.TYPE_CLASS_NUMBER
                    : i == FIELD_PASSWORD ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_CLASS_TEXT);
            layout.addView(field, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48, 0, 8, 0, 0));
            fields[i] = field;
        }
        saveButton = new TextView(context);
        saveButton.setText(LocaleController.getString(R.string.Save));
        saveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        saveButton.setTypeface(AndroidUtilities.bold());
        saveButton.setGravity(Gravity.CENTER);
        saveButton.setOnClickListener(v -> save());
        layout.addView(saveButton, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48, 0, 24, 0, 0));
        onThemeColorSet(this);
        return fragmentView = layout;
    }

    @Override
    public ArrayList<ThemeDescription> getThemeDescriptions() {
        ArrayList<ThemeDescription> descriptions = new ArrayList<>();
        descriptions.add(new ThemeDescription(null, 0, null, null, null, new ProxySettingsThemeDelegate(this), Theme.key_windowBackgroundWhiteBlackText));
        return descriptions;
    }

    /** Paints the form in the current theme's colours (at creation and after a theme change). */
    public static void onThemeColorSet(ProxySettingsActivity activity) {
        if (activity.layout == null) {
            return;
        }
        activity.layout.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        for (EditTextBoldCursor field : activity.fields) {
            field.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
            field.setHintTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText));
        }
        activity.saveButton.setTextColor(Theme.getColor(Theme.key_featuredStickers_buttonText));
        activity.saveButton.setBackground(Theme.createSimpleSelectorRoundRectDrawable(AndroidUtilities.dp(8),
                Theme.getColor(Theme.key_featuredStickers_addButton), Theme.getColor(Theme.key_featuredStickers_addButton) & 0xddffffff));
    }

    private String text(int field) {
        return fields[field].getText().toString().trim();
    }

    private void save() {
        String address = text(FIELD_ADDRESS);
        int port;
        try {
            port = Integer.parseInt(text(FIELD_PORT));
        } catch (NumberFormatException e) {
            port = 0;
        }
        if (address.isEmpty()) {
            AndroidUtilities.shakeViewSpring(fields[FIELD_ADDRESS]);
            return;
        }
        if (port <= 0 || port > 65535) {
            AndroidUtilities.shakeViewSpring(fields[FIELD_PORT]);
            return;
        }
        SharedConfig.loadProxyList();
        SharedConfig.ProxyInfo info = new SharedConfig.ProxyInfo(address, port, text(FIELD_USER), text(FIELD_PASSWORD), text(FIELD_SECRET));
        SharedConfig.proxyList.add(info);
        SharedConfig.currentProxy = info;
        SharedConfig.saveProxyList();
        SharedConfig.getPreferences().edit().putBoolean("proxy_enabled", true).apply();
        NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.proxySettingsChanged);
        AndroidUtilities.hideKeyboard(fields[FIELD_ADDRESS]);
        finishFragment();
    }
}
