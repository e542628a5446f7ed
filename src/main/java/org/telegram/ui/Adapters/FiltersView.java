package org.telegram.ui.Adapters;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;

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

    public static final int FILTER_TYPE_MEDIA = 0;
    public static final int FILTER_TYPE_LINKS = 1;
    public static final int FILTER_TYPE_FILES = 2;
    public static final int FILTER_TYPE_MUSIC = 3;
    public static final int FILTER_TYPE_VOICE = 4;

    /** A kind of message the search can list: its tab title, type and the server's search filter. */
    public static class MediaFilterData {
        public final int titleResId;
        public final int filterType;
        public final TLRPC.MessagesFilter filter;

        public MediaFilterData(int titleResId, int filterType, TLRPC.MessagesFilter filter) {
            this.titleResId = titleResId;
            this.filterType = filterType;
            this.filter = filter;
        }

        public String getTitle() {
            return LocaleController.getString(titleResId);
        }
    }

    /** The search's media pages, in tab order: photos and videos, links, files, music, voice and round messages. */
    public static final MediaFilterData[] filters = {
            new MediaFilterData(R.string.SharedMediaTab2, FILTER_TYPE_MEDIA, new TLRPC.TL_inputMessagesFilterPhotoVideo()),
            new MediaFilterData(R.string.SharedLinksTab2, FILTER_TYPE_LINKS, new TLRPC.TL_inputMessagesFilterUrl()),
            new MediaFilterData(R.string.SharedFilesTab2, FILTER_TYPE_FILES, new TLRPC.TL_inputMessagesFilterDocument()),
            new MediaFilterData(R.string.SharedMusicTab2, FILTER_TYPE_MUSIC, new TLRPC.TL_inputMessagesFilterMusic()),
            new MediaFilterData(R.string.SharedVoiceTab2, FILTER_TYPE_VOICE, new TLRPC.TL_inputMessagesFilterRoundVoice()),
    };
}
