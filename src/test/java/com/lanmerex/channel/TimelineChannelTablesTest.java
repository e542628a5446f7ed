package com.lanmerex.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.db.migration.ChannelMsgUtilsKt;
import app.db.migration.TimelineDatabaseHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * The timeline's channel tables in the account database: saving a channel's cached-history row
 * again replaces it (one row per channel dialog id), only chosen channels count as subscribed, and
 * a row's dialog id maps back to its channel id.
 */
@RunWith(RobolectricTestRunner.class)
public class TimelineChannelTablesTest {

    @Test
    public void oneRowPerChannelAndOnlyChosenChannels() throws Exception {
        TimelineDatabase db = TimelineDatabaseHolder.INSTANCE.getDatabaseForUser(4242L);
        // Room refuses queries on the main thread, as the program runs them off it.
        Executors.newSingleThreadExecutor().submit(() -> {
            LocalChannelMsgDao messages = db.localChannelMsgDao();
            messages.insertOrUpdate(new LocalChannelMsgInfo(300, -1001L, 1700000000, 50, -1));
            messages.insertOrUpdate(new LocalChannelMsgInfo(250, -1001L, 1690000000, 100, 320));
            messages.insertOrUpdate(new LocalChannelMsgInfo(80, -1002L, 1680000000, 20, -1));
            List<LocalChannelMsgInfo> all = messages.getAll();
            assertEquals(2, all.size());
            LocalChannelMsgInfo first = messages.queryByMessageV2UId(-1001L);
            assertEquals(250, first.getMinMid());
            assertEquals(100, first.getLocalMsgCount());
            assertEquals(320, first.getLastShowId());
            assertNull(messages.queryByMessageV2UId(-1003L));
            assertEquals(1001L, ChannelMsgUtilsKt.negatedMessageId(first));

            ChannelDao channels = db.channelDao();
            channels.insertOrUpdate(new ChannelSettingData(1001L, true, 5L));
            channels.insertOrUpdate(new ChannelSettingData(1002L, false, 6L));
            channels.updateAll(Arrays.asList(new ChannelSettingData(1002L, true, 6L), new ChannelSettingData(1001L, false, 5L)));
            List<ChannelSettingData> subscribed = channels.getSubscribedChannels();
            assertEquals(1, subscribed.size());
            assertEquals(1002L, subscribed.get(0).getChannelId());
            return null;
        }).get();
    }
}
