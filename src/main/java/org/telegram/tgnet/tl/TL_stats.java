package org.telegram.tgnet.tl;

import org.telegram.tgnet.TLMethod;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;

/** TL types of the stats namespace that the statistics screen reads: a channel's or supergroup's last week against the week before. */
public class TL_stats {

    public static class TL_statsDateRangeDays extends TLObject {
        public int min_date;
        public int max_date;
    }

    public static class TL_statsAbsValueAndPrev extends TLObject {
        public double current;
        public double previous;
    }

    /** A member's messages in the period, and their mean length in characters. */
    public static class TL_statsGroupTopPoster extends TLObject {
        public long user_id;
        public int messages;
        public int avg_chars;
    }

    public static class TL_broadcastStats extends TLObject {
        public TL_statsDateRangeDays period;
        public TL_statsAbsValueAndPrev followers;
        public TL_statsAbsValueAndPrev views_per_post;
        public TL_statsAbsValueAndPrev shares_per_post;
    }

    public static class TL_megagroupStats extends TLObject {
        public TL_statsDateRangeDays period;
        public TL_statsAbsValueAndPrev members;
        public TL_statsAbsValueAndPrev messages;
        public TL_statsAbsValueAndPrev posters;
        public ArrayList<TL_statsGroupTopPoster> top_posters = new ArrayList<>();
        public ArrayList<TLRPC.User> users = new ArrayList<>();
    }

    public static class TL_getBroadcastStats extends TLMethod<TL_broadcastStats> {
        public int flags;
        public boolean dark;
        public TLRPC.InputChannel channel;
    }

    public static class TL_getMegagroupStats extends TLMethod<TL_megagroupStats> {
        public int flags;
        public boolean dark;
        public TLRPC.InputChannel channel;
    }
}
