package org.telegram.ui;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ChatObject;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_stats;
import org.telegram.ui.Components.SiblingRecyclerPagerLayout;
import org.telegram.ui.Components.UItem;
import org.telegram.ui.Components.UniversalAdapter;
import org.telegram.ui.Components.UniversalFragment;
import org.telegram.ui.Components.blur3.utils.Blur3Utils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A channel's or supergroup's statistics (stats.getBroadcastStats / getMegagroupStats): the last week's
 * figures, each with its change on the week before, and a group's top members; a refusal shows as is.
 */
public class StatisticActivity extends UniversalFragment {

    private final TLRPC.Chat chat;
    private TLObject stats;
    private TLRPC.TL_error error;

    public StatisticActivity(TLRPC.Chat chat) {
        this.chat = chat;
    }

    @Override
    public boolean onFragmentCreate() {
        if (chat == null) {
            return false;
        }
        TLObject req;
        if (ChatObject.isChannelAndNotMegaGroup(chat)) {
            TL_stats.TL_getBroadcastStats broadcast = new TL_stats.TL_getBroadcastStats();
            broadcast.channel = getMessagesController().getInputChannel(chat.id);
            req = broadcast;
        } else {
            TL_stats.TL_getMegagroupStats group = new TL_stats.TL_getMegagroupStats();
            group.channel = getMessagesController().getInputChannel(chat.id);
            req = group;
        }
        getConnectionsManager().sendRequest(req, (response, err) -> AndroidUtilities.runOnUIThread(() -> {
            if (response instanceof TL_stats.TL_megagroupStats) {
                getMessagesController().putUsers(((TL_stats.TL_megagroupStats) response).users, false);
            }
            stats = response;
            error = err;
            if (listView != null) {
                listView.adapter.update(true);
            }
        }));
        return super.onFragmentCreate();
    }

    @Override
    public CharSequence getTitle() {
        return LocaleController.getString(R.string.Statistics);
    }

    @Override
    public void fillItems(ArrayList<UItem> items, UniversalAdapter adapter) {
        if (error != null) {
            items.add(UItem.asShadow(LocaleController.getString(R.string.ErrorOccurred) + " " + error.text));
            return;
        }
        if (stats instanceof TL_stats.TL_broadcastStats) {
            TL_stats.TL_broadcastStats s = (TL_stats.TL_broadcastStats) stats;
            addPeriod(items, s.period);
            addValue(items, R.string.StatsFollowers, s.followers);
            addValue(items, R.string.StatsViewsPerPost, s.views_per_post);
            addValue(items, R.string.StatsSharesPerPost, s.shares_per_post);
        } else if (stats instanceof TL_stats.TL_megagroupStats) {
            TL_stats.TL_megagroupStats s = (TL_stats.TL_megagroupStats) stats;
            addPeriod(items, s.period);
            addValue(items, R.string.Members, s.members);
            addValue(items, R.string.StatsMessages, s.messages);
            addValue(items, R.string.StatsPosters, s.posters);
            if (!s.top_posters.isEmpty()) {
                items.add(UItem.asHeader(LocaleController.getString(R.string.StatsTopMembers)));
            }
            for (TL_stats.TL_statsGroupTopPoster poster : s.top_posters) {
                TLRPC.User user = getMessagesController().getUser(poster.user_id);
                UItem row = UItem.asButton(0, user != null ? UserObject.getUserName(user) : String.valueOf(poster.user_id));
                row.subtext = LocaleController.formatString(R.string.StatsTopMember, poster.messages, poster.avg_chars);
                items.add(row);
            }
        } else {
            items.add(UItem.asHeader(LocaleController.getString(R.string.Loading)));
        }
    }

    private static void addPeriod(ArrayList<UItem> items, TL_stats.TL_statsDateRangeDays period) {
        items.add(UItem.asHeader(LocaleController.formatString(R.string.StatisticOverview,
                LocaleController.formatDateChat(period.min_date), LocaleController.formatDateChat(period.max_date))));
    }

    /** A figure's row: its name and value, and below its change on the week before (with the percentage where that had any). */
    private static void addValue(ArrayList<UItem> items, int name, TL_stats.TL_statsAbsValueAndPrev value) {
        UItem row = UItem.asButton(0, LocaleController.getString(name) + ": " + number(value.current));
        double change = value.current - value.previous;
        String text = (change >= 0 ? "+" : "") + number(change);
        if (value.previous != 0) {
            text += String.format(Locale.US, " (%+.0f%%)", change * 100 / value.previous);
        }
        row.subtext = LocaleController.formatString(R.string.StatsChange, text);
        items.add(row);
    }

    private static String number(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format(Locale.US, "%.1f", value);
    }

    @Override
    public void onClick(UItem item, View view, int position, float x, float y) {
    }

    @Override
    public boolean onLongClick(UItem item, View view, int position, float x, float y) {
        return false;
    }

    /**
     * Draws the screen into a glass's capture (StatisticBlurCapture): the shown page list through the pager's
     * scrollCapture where there is one, else the container as it lies.
     */
    public static void drawBlurCapture(StatisticActivity activity, FrameLayout container, SiblingRecyclerPagerLayout.ScrollCapture scrollCapture, Canvas canvas, RectF position) {
        if (scrollCapture != null) {
            scrollCapture.capture(canvas, position);
        } else {
            Blur3Utils.captureView(container != null ? container : activity.fragmentView, canvas, position);
        }
    }
}
