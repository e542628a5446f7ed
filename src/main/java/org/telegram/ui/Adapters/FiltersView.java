package org.telegram.ui.Adapters;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/** The search's filter strip; here its date tips, which a typed search may name. */
public class FiltersView {

    /** A date range a search can be narrowed to: its title and bounds in milliseconds. */
    public static class DateData {
        public final String title;
        public final long minDate;
        public final long maxDate;

        public DateData(String title, long minDate, long maxDate) {
            this.title = title;
            this.minDate = minDate;
            this.maxDate = maxDate;
        }
    }

    /** Adds the day the query names ("today", "yesterday", or their localized words, by prefix). */
    public static void fillTipDates(String query, ArrayList<DateData> dates) {
        dates.clear();
        if (query == null) {
            return;
        }
        String q = query.trim().toLowerCase(Locale.ROOT);
        if (q.length() < 3) {
            return;
        }
        String today = LocaleController.getString("SearchTipToday", R.string.SearchTipToday);
        String yesterday = LocaleController.getString("SearchTipYesterday", R.string.SearchTipYesterday);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long dayStart = calendar.getTimeInMillis();
        if (today.toLowerCase().startsWith(q) || "today".startsWith(q)) {
            dates.add(new DateData(today, dayStart, dayStart + 86400000L - 1));
        }
        if (yesterday.toLowerCase().startsWith(q) || "yesterday".startsWith(q)) {
            dates.add(new DateData(yesterday, dayStart - 86400000L, dayStart - 1));
        }
    }
}
