/*
 * The messenger's theme screen: type THEME_TYPE_BASIC lets the user pick the colour theme (the
 * light and dark entries of Theme.themes), type THEME_TYPE_NIGHT the automatic night mode (off, or
 * following the system's dark mode). Picking a theme applies it at once through applyTheme.
 */
package org.telegram.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import com.lanmerex.slidemenu.TextSizeCell;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBarLayout;
import org.telegram.ui.ActionBar.INavigationLayout;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.Components.UItem;
import org.telegram.ui.Components.UniversalAdapter;
import org.telegram.ui.Components.UniversalFragment;

import java.util.ArrayList;

public class ThemeActivity extends UniversalFragment {

    public static final int THEME_TYPE_BASIC = 0;
    public static final int THEME_TYPE_NIGHT = 1;

    /** Theme rows use ID_THEME + their index in Theme.themes; night-mode rows ID_NIGHT + the type. */
    private static final int ID_THEME = 100;
    private static final int ID_NIGHT = 200;

    private final int currentType;
    private TextSizeCell textSizeCell;

    public ThemeActivity(int type) {
        super();
        currentType = type;
    }

    @Override
    public View createView(Context context) {
        if (currentType == THEME_TYPE_BASIC) {
            textSizeCell = new TextSizeCell(context, getParentLayout());
        }
        View view = super.createView(context);
        listView.setOnItemClickListener(new ThemeItemClickListener(this, context));
        return view;
    }

    /** The list's taps, routed here by ThemeItemClickListener. */
    public static void handleItemClick(ThemeActivity activity, Context context, View view, int position, float x, float y) {
        UItem item = activity.listView.adapter.getItem(position);
        if (item != null) {
            activity.onClick(item, view, position, x, y);
        }
    }

    /** Called by ThemeActivityThemeDelegate after a theme change: the rows are made again in the new colours. */
    public static void onThemeColorSet(ThemeActivity activity) {
        if (activity.listView != null) {
            activity.listView.setAdapter(activity.listView.adapter);
        }
    }

    /** Whether the system is in dark mode now. */
    public static boolean isSystemNight() {
        int mode = ApplicationLoader.applicationContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    /** The first theme of Theme.themes that is dark (dark = true) or light. */
    public static Theme.ThemeInfo firstTheme(boolean dark) {
        for (int i = 0; i < Theme.themes.size(); i++) {
            if (Theme.themes.get(i).isDark() == dark) {
                return Theme.themes.get(i);
            }
        }
        return null;
    }

    /**
     * Makes the theme the active one, remembers the last dark theme, tells the screens
     * (didSetNewTheme) and recolours the fragments of the given stack.
     */
    public static void applyTheme(Theme.ThemeInfo theme, INavigationLayout layout) {
        if (theme == null || theme == Theme.getActiveTheme()) {
            return;
        }
        Theme.setCurrentTheme(theme);
        if (theme.isDark()) {
            ApplicationLoader.applicationContext.getSharedPreferences("themeconfig", Context.MODE_PRIVATE)
                    .edit().putString("lastDarkTheme", theme.getKey()).apply();
        }
        NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.didSetNewTheme, false, false);
        if (layout instanceof ActionBarLayout) {
            ((ActionBarLayout) layout).notifyFragmentsThemeColorsChanged();
        }
    }

    @Override
    public CharSequence getTitle() {
        return LocaleController.getString(currentType == THEME_TYPE_NIGHT ? R.string.AutoNightTheme : R.string.ColorTheme);
    }

    @Override
    public void fillItems(ArrayList<UItem> items, UniversalAdapter adapter) {
        if (currentType == THEME_TYPE_NIGHT) {
            int type = Theme.getAutoNightType();
            items.add(UItem.asHeader(LocaleController.getString(R.string.AutoNightTheme)));
            items.add(UItem.asRadio(ID_NIGHT + Theme.AUTO_NIGHT_TYPE_NONE, LocaleController.getString(R.string.AutoNightDisabled)).setChecked(type == Theme.AUTO_NIGHT_TYPE_NONE));
            items.add(UItem.asRadio(ID_NIGHT + Theme.AUTO_NIGHT_TYPE_SYSTEM, LocaleController.getString(R.string.AutoNightSystemDefault)).setChecked(type == Theme.AUTO_NIGHT_TYPE_SYSTEM));
            items.add(UItem.asShadow(LocaleController.getString(R.string.AutoNightSystemDefaultInfo)));
            return;
        }
        // the message text size slider with its preview (the drawer's "font size and theme" row opens this screen)
        if (textSizeCell != null) {
            items.add(UItem.asHeader(LocaleController.getString(R.string.TextSizeHeader)));
            items.add(UItem.asCustom(textSizeCell));
            items.add(UItem.asShadow(null));
        }
        items.add(UItem.asHeader(LocaleController.getString(R.string.ColorTheme)));
        Theme.ThemeInfo active = Theme.getActiveTheme();
        for (int i = 0; i < Theme.themes.size(); i++) {
            Theme.ThemeInfo info = Theme.themes.get(i);
            String name = LocaleController.getString(info.isDark() ? R.string.ThemeNight : R.string.ThemeDay);
            items.add(UItem.asRadio(ID_THEME + i, name).setChecked(info == active));
        }
        items.add(UItem.asShadow(null));
    }

    @Override
    public void onClick(UItem item, View view, int position, float x, float y) {
        if (item.id >= ID_NIGHT) {
            int type = item.id - ID_NIGHT;
            Theme.setAutoNightType(type);
            if (type == Theme.AUTO_NIGHT_TYPE_SYSTEM) {
                applyTheme(firstTheme(isSystemNight()), getParentLayout());
            }
        } else if (item.id >= ID_THEME) {
            int index = item.id - ID_THEME;
            if (index < Theme.themes.size()) {
                // Picking a theme by hand ends automatic night mode.
                Theme.turnOffAutoNight(this);
                applyTheme(Theme.themes.get(index), getParentLayout());
            }
        }
        listView.adapter.update(true);
    }

    @Override
    public boolean onLongClick(UItem item, View view, int position, float x, float y) {
        return false;
    }

    @Override
    public ArrayList<ThemeDescription> getThemeDescriptions() {
        ArrayList<ThemeDescription> descriptions = new ArrayList<>();
        descriptions.add(new ThemeDescription(fragmentView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, Theme.key_windowBackgroundGray));
        descriptions.add(new ThemeDescription(null, 0, null, null, null, new ThemeActivityThemeDelegate(this), Theme.key_windowBackgroundWhite));
        return descriptions;
    }
}
