/*
 * Static entry point that looks up the identifier factory in the shared component runtime and asks
 * it for an identifier.
 */
package languageid.api;

import com.google.mlkit.nl.languageid.internal.LanguageIdentifierImpl;

import common.ComponentRuntime;

public abstract class LanguageIdentifiers {

    /**
     * Returns a language identifier with the default options.
     */
    public static LanguageIdentifier getLanguageIdentifier() {
        LanguageIdentifierImpl.OooO00o_2 factory = (LanguageIdentifierImpl.OooO00o_2) ComponentRuntime.getInstance().get(LanguageIdentifierImpl.OooO00o_2.class);
        // DEFAULT leaves both the threshold and the executor null.
        return factory.OooO00o(LanguageIdOptions.DEFAULT);
    }

}
