package app.channelselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmerex.explore.bean.ChannelData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelSelectAdapterTest {

    /**
     * A tap on a row of the timeline channel picker flips that channel's timeline subscription in
     * place (the picker saves by comparing these flags with its snapshot), ticks the row's box and
     * tells the listener the row; a second tap flips it back.
     */
    @Test
    public void tapFlipsTheChannelsTimelineSubscription() {
        TLRPC.TL_channel chat = new TLRPC.TL_channel();
        chat.id = 7;
        chat.title = "Harbour news";
        chat.username = "harbour";
        ChannelData channel = new ChannelData(7, chat, false, false, 100);
        ChannelSelectAdapter adapter = new ChannelSelectAdapter();
        List<Integer> clicked = new ArrayList<>();
        adapter.setListener(clicked::add);
        adapter.setData(new ArrayList<>(Arrays.asList(channel)));

        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, 0);
        ChannelSelectAdapter.ChannelViewHolder row = (ChannelSelectAdapter.ChannelViewHolder) holder;
        assertEquals("@harbour", row.getBinding().tvUsername.getText().toString());
        assertFalse(row.getBinding().selectBox.isChecked());

        row.getBinding().getRoot().performClick();
        assertTrue(channel.isSubscribedInTimeline());
        assertTrue(row.getBinding().selectBox.isChecked());
        assertEquals(Arrays.asList(0), clicked);

        row.getBinding().getRoot().performClick();
        assertFalse(channel.isSubscribedInTimeline());
        assertFalse(row.getBinding().selectBox.isChecked());
    }

    /** A channel without a public username shows no handle rather than "@null". */
    @Test
    public void channelWithoutUsernameShowsNoHandle() {
        TLRPC.TL_channel chat = new TLRPC.TL_channel();
        chat.id = 8;
        chat.title = "Private harbour";
        ChannelSelectAdapter adapter = new ChannelSelectAdapter();
        adapter.setData(new ArrayList<>(Arrays.asList(new ChannelData(8, chat, false, false, 100))));

        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals("", ((ChannelSelectAdapter.ChannelViewHolder) holder).getBinding().tvUsername.getText().toString());
    }
}
