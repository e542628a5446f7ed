/*
 * "Do not translate": the languages for which no translate button or automatic translation is
 * offered. The choice is kept in the global settings; until the user picks, it holds the app's
 * current language.
 */
package org.telegram.ui;

import android.content.SharedPreferences;
import android.view.View;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.ui.Components.TranslateAlert2;
import org.telegram.ui.Components.UItem;
import org.telegram.ui.Components.UniversalAdapter;
import org.telegram.ui.Components.UniversalFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

public class RestrictedLanguagesSelectActivity extends UniversalFragment {

    private static final String KEY_RESTRICTED = "translate_button_restricted_languages";
    /** Rows use ID_LANGUAGE + their index in the shown list. */
    private static final int ID_LANGUAGE = 100;

    private final ArrayList<String> shownCodes = new ArrayList<>();

    /** A copy of the languages not to translate (lower-case codes); changing it changes nothing. */
    public static HashSet<String> getRestrictedLanguages() {
        Set<String> stored = MessagesController.getGlobalMainSettings().getStringSet(KEY_RESTRICTED, null);
        HashSet<String> result = new HashSet<>();
        if (stored == null) {
            result.add(normalize(LocaleController.getCurrentLanguageCode()));
        } else {
            for (String code : stored) {
                result.add(normalize(code));
            }
        }
        return result;
    }

    public static void setRestrictedLanguages(Set<String> codes) {
        HashSet<String> copy = new HashSet<>();
        for (String code : codes) {
            copy.add(normalize(code));
        }
        SharedPreferences.Editor editor = MessagesController.getGlobalMainSettings().edit();
        editor.putStringSet(KEY_RESTRICTED, copy).apply();
    }

    /** Whether code (a language the user typed or picked) is the same language as target. */
    public static boolean matchesLanguage(String target, String code) {
        return LanguageSelectActivity.isLanguageMatch(target, code);
    }

    private static String normalize(String code) {
        return code == null ? "" : code.trim().replace('_', '-').toLowerCase(Locale.ROOT);
    }

    @Override
    public CharSequence getTitle() {
        return LocaleController.getString(R.string.DoNotTranslate2);
    }

    @Override
    public void fillItems(ArrayList<UItem> items, UniversalAdapter adapter) {
        HashSet<String> restricted = getRestrictedLanguages();
        LinkedHashSet<String> codes = new LinkedHashSet<>(restricted);
        for (LocaleController.LocaleInfo info : LocaleController.getInstance().languages) {
            codes.add(normalize(info.getLangCode()));
        }
        shownCodes.clear();
        shownCodes.addAll(codes);
        items.add(UItem.asHeader(LocaleController.getString(R.string.DoNotTranslate2)));
        for (int i = 0; i < shownCodes.size(); i++) {
            String code = shownCodes.get(i);
            String name = TranslateAlert2.capitalFirst(TranslateAlert2.languageName(code));
            items.add(UItem.asCheck(ID_LANGUAGE + i, name != null ? name : code).setChecked(restricted.contains(code)));
        }
        items.add(UItem.asShadow(LocaleController.getString(R.string.DoNotTranslateInfo)));
    }

    @Override
    public void onClick(UItem item, View view, int position, float x, float y) {
        int index = item.id - ID_LANGUAGE;
        if (index < 0 || index >= shownCodes.size()) {
            return;
        }
        HashSet<String> restricted = getRestrictedLanguages();
        String code = shownCodes.get(index);
        if (!restricted.remove(code)) {
            restricted.add(code);
        }
        setRestrictedLanguages(restricted);
        listView.adapter.update(true);
    }

    @Override
    public boolean onLongClick(UItem item, View view, int position, float x, float y) {
        return false;
    }
}
