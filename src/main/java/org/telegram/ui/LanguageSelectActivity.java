/*
 * Language settings: the app's languages (LocaleController.languages with the server's, the
 * current one ticked; a tap applies one) and whether chats are translated automatically, a flag
 * kept in the global settings that the translation part reads through getAutoTranslate.
 */
package org.telegram.ui;

import android.view.View;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.ui.Components.UItem;
import org.telegram.ui.Components.UniversalAdapter;
import org.telegram.ui.Components.UniversalFragment;

import java.util.ArrayList;
import java.util.Locale;

public class LanguageSelectActivity extends UniversalFragment implements NotificationCenter.NotificationCenterDelegate {

    private static final String KEY_AUTO_TRANSLATE = "translate_auto";
    private static final int ID_AUTO_TRANSLATE = 1;
    /** Language rows use ID_LANGUAGE + their index in LocaleController.languages. */
    private static final int ID_LANGUAGE = 100;

    public static boolean getAutoTranslate() {
        return MessagesController.getGlobalMainSettings().getBoolean(KEY_AUTO_TRANSLATE, false);
    }

    public static void setAutoTranslate(boolean value) {
        MessagesController.getGlobalMainSettings().edit().putBoolean(KEY_AUTO_TRANSLATE, value).apply();
    }

    private static String normalize(String code) {
        return code == null ? "" : code.trim().replace('_', '-').toLowerCase(Locale.ROOT);
    }

    /**
     * Whether the two codes name the same language: equal (case and "_" or "-" aside), or the
     * same base language when either has no region (so "en" matches "en-GB", "pt-BR" not "pt-PT").
     */
    public static boolean isLanguageMatch(String language, String code) {
        String a = normalize(language);
        String b = normalize(code);
        if (a.isEmpty() || b.isEmpty()) {
            return false;
        }
        if (a.equals(b)) {
            return true;
        }
        int dashA = a.indexOf('-');
        int dashB = b.indexOf('-');
        if (dashA >= 0 && dashB >= 0) {
            return false;
        }
        return (dashA >= 0 ? a.substring(0, dashA) : a).equals(dashB >= 0 ? b.substring(0, dashB) : b);
    }

    /** The same test as isLanguageMatch, with the language to look for first. */
    public static boolean matchesLanguage(String target, String code) {
        return isLanguageMatch(target, code);
    }

    @Override
    public CharSequence getTitle() {
        return LocaleController.getString(R.string.Language);
    }

    @Override
    public void fillItems(ArrayList<UItem> items, UniversalAdapter adapter) {
        items.add(UItem.asCheck(ID_AUTO_TRANSLATE, LocaleController.getString(R.string.AutoTranslate)).setChecked(getAutoTranslate()));
        items.add(UItem.asShadow(LocaleController.getString(R.string.AutoTranslateInfo)));
        items.add(UItem.asHeader(LocaleController.getString(R.string.Language)));
        LocaleController.LocaleInfo current = LocaleController.getInstance().getCurrentLocaleInfo();
        ArrayList<LocaleController.LocaleInfo> languages = LocaleController.getInstance().languages;
        for (int i = 0; i < languages.size(); i++) {
            LocaleController.LocaleInfo info = languages.get(i);
            items.add(UItem.asRadio(ID_LANGUAGE + i, info.name).setChecked(info == current));
        }
        items.add(UItem.asShadow(null));
    }

    @Override
    public void onClick(UItem item, View view, int position, float x, float y) {
        if (item.id == ID_AUTO_TRANSLATE) {
            setAutoTranslate(!getAutoTranslate());
            listView.adapter.update(true);
        } else if (item.id >= ID_LANGUAGE && item.id - ID_LANGUAGE < LocaleController.getInstance().languages.size()) {
            LocaleController.getInstance().applyLanguage(LocaleController.getInstance().languages.get(item.id - ID_LANGUAGE), false, false, currentAccount);
        }
    }

    @Override
    public boolean onLongClick(UItem item, View view, int position, float x, float y) {
        return false;
    }

    @Override
    public boolean onFragmentCreate() {
        LocaleController.getInstance().loadRemoteLanguages(currentAccount);
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.suggestedLangpack);
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.reloadInterface);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.suggestedLangpack);
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.reloadInterface);
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.reloadInterface) {
            if (simpleActionBar != null) {
                simpleActionBar.setTitle(getTitle());
            } else if (actionBar != null) {
                actionBar.setTitle(getTitle());
            }
        }
        if (listView != null) {
            listView.adapter.update(true);
        }
    }
}
