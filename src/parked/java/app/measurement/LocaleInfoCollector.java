/*
 * Computes the device's current UTC offset in minutes and a lowercase language-country tag in
 * loadLocaleInfo and caches both in fields; each getter calls checkInitialized before returning
 * its cached value.
 */
package app.measurement;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class LocaleInfoCollector extends InitializableComponent {

    public long offsetMinutes;
    public String localeTag;

    public LocaleInfoCollector(MeasurementContext measurementContext) {
        super(measurementContext);
    }

    @Override
    public final boolean loadLocaleInfo() {
        Calendar calendar = Calendar.getInstance();
        // Zone plus daylight offset in milliseconds, e.g. 3600000 + 3600000 = 7200000, converts to
        // 120 minutes.
        offsetMinutes = TimeUnit.MINUTES.convert(calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET), TimeUnit.MILLISECONDS);
        Locale locale = Locale.getDefault();
        // An English locale keeps the lowercasing independent of the device locale's case rules.
        String language = locale.getLanguage().toLowerCase(Locale.ENGLISH);
        String country = locale.getCountry().toLowerCase(Locale.ENGLISH);
        StringBuilder stringBuilder = new StringBuilder(String.valueOf(language).length() + 1 + String.valueOf(country).length());
        // Yields e.g. "en-us"; an empty country still leaves the hyphen, as "en-".
        stringBuilder.append(language).append("-").append(country);
        localeTag = stringBuilder.toString();
        return false;
    }

    public final long getOffsetMinutes() {
        checkInitialized();
        return offsetMinutes;
    }

    public final String getLocaleTag() {
        checkInitialized();
        return localeTag;
    }
}
