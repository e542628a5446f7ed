/*
 * Supplies the current Locale and whether its layout runs right to left.
 */
package activity;

import java.util.Locale;

public interface LocaleProvider {

    Locale getLocale();

    boolean isRightToLeft();
}
