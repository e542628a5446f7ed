/*
 * The messenger's translation alert. Here only its static helpers for language names, which the
 * translation settings and pickers use to label language codes.
 */
package org.telegram.ui.Components;

import android.text.TextUtils;

import org.telegram.messenger.LocaleController;

import java.util.Locale;

public class TranslateAlert2 {

    /** The text with its first letter upper-cased (in the app's locale); null stays null. */
    public static String capitalFirst(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        return text.substring(0, 1).toUpperCase(LocaleController.getInstance().getCurrentLocale()) + text.substring(1);
    }

    public static String languageName(String code) {
        return languageName(code, null);
    }

    /**
     * The name of the language in the app's current language, or null when the code names no
     * known language. isAlias[0] is set when the code was read as another code first ("no" as
     * Norwegian Bokmal "nb").
     */
    public static String languageName(String code, boolean[] isAlias) {
        if (code == null) {
            return null;
        }
        String tag = code.trim().replace('_', '-');
        boolean alias = "no".equalsIgnoreCase(tag);
        if (alias) {
            tag = "nb";
        }
        if (isAlias != null && isAlias.length > 0) {
            isAlias[0] = alias;
        }
        return displayName(tag, LocaleController.getInstance().getCurrentLocale());
    }

    /**
     * The name of the language as the system gives it: in that language itself when inItself,
     * otherwise in the device's language. Null when the system does not know the code.
     */
    public static String systemLanguageName(String code, boolean inItself) {
        if (code == null) {
            return null;
        }
        String tag = code.trim().replace('_', '-');
        Locale locale = Locale.forLanguageTag(tag);
        return displayName(tag, inItself ? locale : Locale.getDefault());
    }

    private static String displayName(String tag, Locale in) {
        Locale locale = Locale.forLanguageTag(tag);
        if (TextUtils.isEmpty(locale.getLanguage())) {
            return null;
        }
        String name = TextUtils.isEmpty(locale.getCountry()) ? locale.getDisplayLanguage(in) : locale.getDisplayName(in);
        if (TextUtils.isEmpty(name) || name.equalsIgnoreCase(locale.getLanguage())) {
            return null;
        }
        return name;
    }
}
