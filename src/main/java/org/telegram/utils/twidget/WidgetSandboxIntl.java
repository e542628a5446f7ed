/*
 * Answers one JSON formatting request at a time using Android's ICU classes. format parses the
 * request, resolves a locale from a string or the first entry of an array, then switches on "kind"
 * to number, date, plural, relative-time, list, collation or case-conversion formatting.
 * dateFormat, hourField and style build date formatters, and namedRelative supplies named relative
 * phrases. Everything is static and stateless, and every failure, unknown kind or too-old API
 * level yields an empty string rather than an exception.
 */
package org.telegram.utils.twidget;

import android.icu.text.Collator;
import android.icu.text.DateFormat;
import android.icu.text.ListFormatter;
import android.icu.text.NumberFormat;
import android.icu.text.PluralRules;
import android.icu.text.RelativeDateTimeFormatter;
import android.icu.util.Currency;
import android.icu.util.TimeZone;
import android.os.Build;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

final class WidgetSandboxIntl {

    private WidgetSandboxIntl() {}

    /**
     * Uses ICU preset styles when dateStyle or timeStyle is given, otherwise assembles an ICU
     * skeleton from per-field options, then applies timeZone to whichever formatter was chosen;
     * e.g. {"year":"numeric","month":"short","day":"2-digit"} gives the skeleton "yMMMdd".
     */
    private static DateFormat dateFormat(JSONObject opts, String method, Locale locale) {
        int dateStyle = style(opts.optString("dateStyle"));
        int timeStyle = style(opts.optString("timeStyle"));
        DateFormat df;
        // style returns -1 for absent or unknown values, so a negative result means "not
        // requested"; if neither style is set, df stays null and the skeleton path runs.
        if (dateStyle >= 0 && timeStyle >= 0)
            df = DateFormat.getDateTimeInstance(dateStyle, timeStyle, locale);
        else if (dateStyle >= 0)
            df = DateFormat.getDateInstance(dateStyle, locale);
        else if (timeStyle >= 0)
            df = DateFormat.getTimeInstance(timeStyle, locale);
        else
            df = null;
        if (df == null) {
            StringBuilder skeleton = new StringBuilder();
            String era = opts.optString("era");
            // "long" maps to GGGG and "narrow" to GGGGG; any other value, including "short", gives
            // a single G.
            if (!era.isEmpty())
                skeleton.append(era.equals("long") ? "GGGG" : era.equals("narrow") ? "GGGGG" : "G");
            String year = opts.optString("year");
            if (!year.isEmpty())
                skeleton.append(year.equals("2-digit") ? "yy" : "y");
            String month = opts.optString("month");
            if (!month.isEmpty())
                skeleton.append(month.equals("long") ? "MMMM" : month.equals("short") ? "MMM" : month.equals("narrow") ? "MMMMM" : month.equals("2-digit") ? "MM" : "M");
            String weekday = opts.optString("weekday");
            if (!weekday.isEmpty())
                skeleton.append(weekday.equals("long") ? "EEEE" : weekday.equals("narrow") ? "EEEEE" : "EEE");
            String day = opts.optString("day");
            if (!day.isEmpty())
                skeleton.append(day.equals("2-digit") ? "dd" : "d");
            String hour = opts.optString("hour");
            if (!hour.isEmpty())
                skeleton.append(hourField(opts, hour.equals("2-digit")));
            // Only the presence of minute or second is tested, so any value, "numeric" included,
            // produces two-digit fields.
            if (opts.has("minute"))
                skeleton.append("mm");
            if (opts.has("second"))
                skeleton.append("ss");
            // Defaults apply only when no field option was given: toLocaleTimeString gets hour
            // plus "mmss", toLocaleString gets "yMd" plus time, and any other method gets "yMd"
            // alone.
            if (skeleton.length() == 0) {
                boolean timeOnly = method.equals("toLocaleTimeString");
                boolean withTime = timeOnly || method.equals("toLocaleString");
                if (!timeOnly)
                    skeleton.append("yMd");
                if (withTime) {
                    skeleton.append(hourField(opts, false));
                    skeleton.append("mmss");
                }
            }
            // Appended after the default check, so a request carrying only timeZoneName still gets
            // the default fields plus a zone name.
            String timeZoneName = opts.optString("timeZoneName");
            if (!timeZoneName.isEmpty())
                skeleton.append(timeZoneName.equals("long") ? "zzzz" : "z");
            // ICU turns the skeleton into a locale-appropriate pattern, choosing field order and
            // separators, so the order of letters appended above does not fix the output order.
            df = DateFormat.getInstanceForSkeleton(skeleton.toString(), locale);
        }
        String timeZone = opts.optString("timeZone");
        if (!timeZone.isEmpty())
            df.setTimeZone(TimeZone.getTimeZone(timeZone));
        return df;
    }

    /**
     * Reads "kind", "locale", "value" and "opts", plus kind-specific fields such as "method",
     * "unit", "a" and "b"; returns the formatted text or "" when anything fails.
     */
    public static String format(String request) {
        // The android.icu classes used here first appear at API level 24.
        if (Build.VERSION.SDK_INT < 24) return "";
        try {
            JSONObject message = new JSONObject(request);
            JSONObject opts = message.optJSONObject("opts");
            if (opts == null) opts = new JSONObject();
            Object localeTag = message.opt("locale");
            // Only the first tag of an array is used; a missing, empty or non-string locale falls
            // back to the device default.
            String languageTag = localeTag instanceof String
                    ? (String) localeTag
                    : localeTag instanceof JSONArray
                    ? ((JSONArray) localeTag).optString(0, "") : "";
            Locale locale = languageTag.isEmpty() ? Locale.getDefault() : Locale.forLanguageTag(languageTag);
            // Defaults to 0 and is read for every kind; the list, compare and case kinds ignore it
            // and read their own fields instead.
            double value = message.optDouble("value", 0d);
            switch (message.optString("kind")) {
                case "number": {
                    NumberFormat nf;
                    switch (opts.optString("style")) {
                        case "currency":
                            nf = NumberFormat.getCurrencyInstance(locale);
                            String currency = opts.optString("currency");
                            if (!currency.isEmpty()) {
                                // An unknown currency code makes Currency.getInstance throw, and
                                // that is swallowed so the locale's default currency stays in
                                // effect.
                                try {
                                    nf.setCurrency(Currency.getInstance(currency));
                                } catch (Exception ignored) {
                                }
                            }
                            break;
                        case "percent":
                            nf = NumberFormat.getPercentInstance(locale);
                            break;
                        default:
                            nf = NumberFormat.getNumberInstance(locale);
                    }
                    // Applied after the style is chosen, so these override the style's own
                    // defaults; e.g. percent with maximumFractionDigits 1 renders 0.1234 as
                    // "12.3%" in English.
                    if (opts.has("minimumFractionDigits"))
                        nf.setMinimumFractionDigits(opts.optInt("minimumFractionDigits"));
                    if (opts.has("maximumFractionDigits"))
                        nf.setMaximumFractionDigits(opts.optInt("maximumFractionDigits"));
                    if (opts.has("useGrouping"))
                        nf.setGroupingUsed(opts.optBoolean("useGrouping"));
                    return nf.format(value);
                }
                case "date":
                case "dateMethod":
                    // value is treated as epoch milliseconds; the cast truncates any fractional
                    // part.
                    return dateFormat(opts, message.optString("method"), locale).format(new Date((long) value));
                case "plural":
                    // Returns a plural category keyword rather than formatted text; in English 1
                    // selects "one" and 2 selects "other".
                    return PluralRules.forLocale(locale).select(value);
                case "relative": {
                    // The default unit is "second", and a trailing "s" is stripped so "days" and
                    // "day" map alike; unrecognised units fall back to SECONDS.
                    String unit = message.optString("unit", "second");
                    if (unit.endsWith("s")) unit = unit.substring(0, unit.length() - 1);
                    RelativeDateTimeFormatter.RelativeUnit relativeUnit;
                    switch (unit) {
                        case "year":
                            relativeUnit = RelativeDateTimeFormatter.RelativeUnit.YEARS;
                            break;
                        case "month":
                            relativeUnit = RelativeDateTimeFormatter.RelativeUnit.MONTHS;
                            break;
                        case "week":
                            relativeUnit = RelativeDateTimeFormatter.RelativeUnit.WEEKS;
                            break;
                        case "day":
                            relativeUnit = RelativeDateTimeFormatter.RelativeUnit.DAYS;
                            break;
                        case "hour":
                            relativeUnit = RelativeDateTimeFormatter.RelativeUnit.HOURS;
                            break;
                        case "minute":
                            relativeUnit = RelativeDateTimeFormatter.RelativeUnit.MINUTES;
                            break;
                        default:
                            relativeUnit = RelativeDateTimeFormatter.RelativeUnit.SECONDS;
                    }
                    RelativeDateTimeFormatter rdtf = RelativeDateTimeFormatter.getInstance(locale);
                    // With numeric "auto", named phrases such as "yesterday" are tried first, and
                    // the numeric form is used only when namedRelative returns null.
                    if (opts.optString("numeric").equals("auto")) {
                        String named = namedRelative(rdtf, value, unit);
                        if (named != null) return named;
                    }
                    // The sign picks the direction and the magnitude is formatted; e.g. -3 days
                    // becomes format(3, LAST, DAYS), "3 days ago" in English, while 0 becomes
                    // NEXT.
                    return rdtf.format(Math.abs(value),
                            value < 0d ? RelativeDateTimeFormatter.Direction.LAST : RelativeDateTimeFormatter.Direction.NEXT,
                            relativeUnit);
                }
                case "list": {
                    // ListFormatter needs API level 26, a higher requirement than the other kinds.
                    if (Build.VERSION.SDK_INT < 26) return "";
                    JSONArray items = message.optJSONArray("value");
                    ArrayList<String> values = new ArrayList<>();
                    if (items != null)
                        for (int i = 0; i < items.length(); i++)
                            values.add(String.valueOf(items.opt(i)));
                    return ListFormatter.getInstance(locale).format(values);
                }
                case "compare":
                    // signum reduces the collator result to "-1", "0" or "1".
                    return Integer.toString(Integer.signum(Collator.getInstance(locale)
                            .compare(message.optString("a"), message.optString("b"))));
                case "upper":
                    // Case mapping follows the locale's rules, so Turkish, for example, maps i to
                    // a dotted capital.
                    return message.optString("value").toUpperCase(locale);
                case "lower":
                    return message.optString("value").toLowerCase(locale);
            }
        } catch (Exception ignored) {
        }
        // Reached for an unrecognised or missing kind as well as for any exception.
        return "";
    }

    /**
     * An explicit hour12 flag wins over hourCycle; with neither, "j" lets ICU pick the locale's
     * preferred hour cycle, and pad doubles the letter, e.g. "hh".
     */
    private static String hourField(JSONObject opts, boolean pad) {
        String letter;
        if (opts.has("hour12")) {
            letter = opts.optBoolean("hour12") ? "h" : "H";
        } else {
            switch (opts.optString("hourCycle")) {
                case "h11":
                case "h12":
                    letter = "h";
                    break;
                case "h23":
                case "h24":
                    letter = "H";
                    break;
                default:
                    letter = "j";
            }
        }
        return pad ? letter + letter : letter;
    }

    /**
     * Returns null when no named phrase applies so the caller falls back to the numeric form; 0
     * seconds gives NOW, and only year, month, week and day with values of exactly -1, 0 or 1 are
     * named, e.g. -1 day becomes LAST DAY ("yesterday" in English).
     */
    private static String namedRelative(
            RelativeDateTimeFormatter formatter,
            double value,
            String unit) {
        if (value == 0d && unit.equals("second"))
            return formatter.format(
                    RelativeDateTimeFormatter.Direction.PLAIN,
                    RelativeDateTimeFormatter.AbsoluteUnit.NOW);
        RelativeDateTimeFormatter.AbsoluteUnit absoluteUnit;
        switch (unit) {
            case "year": absoluteUnit = RelativeDateTimeFormatter.AbsoluteUnit.YEAR; break;
            case "month": absoluteUnit = RelativeDateTimeFormatter.AbsoluteUnit.MONTH; break;
            case "week": absoluteUnit = RelativeDateTimeFormatter.AbsoluteUnit.WEEK; break;
            case "day": absoluteUnit = RelativeDateTimeFormatter.AbsoluteUnit.DAY; break;
            default: return null;
        }
        RelativeDateTimeFormatter.Direction direction;
        if (value == -1d) direction = RelativeDateTimeFormatter.Direction.LAST;
        else if (value == 0d) direction = RelativeDateTimeFormatter.Direction.THIS;
        else if (value == 1d) direction = RelativeDateTimeFormatter.Direction.NEXT;
        else return null;
        return formatter.format(direction, absoluteUnit);
    }

    /**
     * The ICU style constants run from FULL = 0 to SHORT = 3, so -1 is a safe marker for "no
     * style".
     */
    private static int style(String value) {
        switch (value) {
            case "full":
                return DateFormat.FULL;
            case "long":
                return DateFormat.LONG;
            case "medium":
                return DateFormat.MEDIUM;
            case "short":
                return DateFormat.SHORT;
            default:
                return -1;
        }
    }
}
