/*
 * Wraps one LanguageIdFactory and owns the delegate it creates: init builds and initialises the
 * delegate once, release frees it, and identifyLanguage reduces the delegate's ranked results to a
 * single tag. Options from setLanguageIdOptions are read only when init creates a delegate, so
 * they must be set first, and later changes apply only after release and a new init.
 */
package languageid.internal;

import android.content.Context;

import com.google.mlkit.common.MlKitException;
import com.google.mlkit.nl.languageid.IdentifiedLanguage;

import java.util.Iterator;

import api.client.Preconditions;

import languageid.api.LanguageIdOptions;

import common.ManagedResource;

public final class DelegatingLanguageIdentifier extends ManagedResource {
    public final LanguageIdFactory factory;
    public final Context context;

    public LanguageIdOptions languageIdOptions;
    public LanguageIdDelegate delegate;
    public final boolean isThick;

    public DelegatingLanguageIdentifier(Context context, LanguageIdFactory factory) {
        this.context = context;
        this.factory = factory;
        // Exactly 100 is the priority that ThickLanguageIdFactory reports.
        this.isThick = factory.getPriority() == 100;
    }

    @Override
    public final void init() throws MlKitException {
        guard.checkOpen();
        // Creating only when null makes repeated init calls reuse the delegate already loaded.
        if (delegate == null) {
            delegate = factory.create(context, languageIdOptions);
            delegate.init();
        }
    }

    @Override
    public final void release() {
        guard.checkOpen();
        if (delegate != null) {
            delegate.release();
            // Clearing the reference lets a later init or identifyLanguage create a fresh
            // delegate.
            delegate = null;
        }

    }

    /**
     * Returns the first identified language other than "unknown", with "iw" mapped to "he",
     * or "und" if there is none.
     */
    public final String identifyLanguage(String input, float confidenceThreshold) throws MlKitException {
        // Because init is lazy, the first call may load the backend; this happens even for empty
        // input, which is checked only afterwards.
        if (delegate == null) {
            init();
        }

        if (input.isEmpty()) {
            return "und";
        }

        // Results are walked in the delegate's order and the first tag other than unknown wins;
        // for example [unknown, fr, de] gives fr.
        Iterator iter = Preconditions.checkNotNull(delegate).identifyLanguages(input, confidenceThreshold).iterator();
        String language = "";
        while (iter.hasNext()) {
            IdentifiedLanguage identifiedLanguage = (IdentifiedLanguage) iter.next();
            String id = identifiedLanguage.getLanguageTag();
            if (!"unknown".equals(id)) {
                language = id;
                break;
            }
        }

        if (language.isEmpty()) {
            return "und";
        } else {
            // For example, [iw] yields he, while [unknown] leaves language empty and so yields
            // und.
            return "iw".equals(language) ? "he" : language;
        }
    }

    public final void setLanguageIdOptions(LanguageIdOptions options) {
        languageIdOptions = options;
    }

    public final boolean isThick() {
        return isThick;
    }
}
