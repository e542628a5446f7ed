/*
 * DelegateSelector gathers every registered implementation, compares their getPriority values, and
 * calls create only on the winner.
 */
package languageid.internal;

import android.content.Context;

import languageid.api.LanguageIdOptions;

/**
 * Creates language identification delegates; the highest priority is used.
 */
public interface LanguageIdFactory {
    int getPriority();

    LanguageIdDelegate create(Context context, LanguageIdOptions languageIdOptions);
}
