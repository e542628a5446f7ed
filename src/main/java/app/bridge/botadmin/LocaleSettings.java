/*
 * Supplies a locale together with a flag saying whether it is enabled.
 */
package app.bridge.botadmin;

import java.util.Locale;

public interface LocaleSettings {
    boolean isEnabled();

    Locale getLocale();
}
