package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.server.MessengerServer;
import org.telegram.ui.Components.UItem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Done on the page of an existing topic renames that topic. */
@RunWith(RobolectricTestRunner.class)
public class TopicCreateFragmentTest {

    @After
    public void tearDown() {
        SettingsScreensTestUtil.restoreServer();
    }

    @Test
    public void doneOnAnExistingTopicRenamesIt() {
        MessengerServer server = SettingsScreensTestUtil.freshServer();
        List<TLObject> sent = new CopyOnWriteArrayList<>();
        ConnectionsManager.setRequestHandler((account, request) -> {
            sent.add(request);
            return server.handleRequest(account, request);
        });
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        TopicCreateFragment fragment = TopicCreateFragment.create(3002, 5);
        activity.presentFragment(fragment);
        assertTrue(SettingsScreensTestUtil.waitFor(() -> SettingsScreensTestUtil.find(fragment.getFragmentView(), EditText.class) != null));
        SettingsScreensTestUtil.find(fragment.getFragmentView(), EditText.class).setText("Seeds");
        fragment.onClick(UItem.asButton(1, "Done"), null, 0, 0, 0);
        assertTrue(SettingsScreensTestUtil.waitFor(() -> sent.stream().anyMatch(r -> r instanceof TLRPC.TL_channels_editForumTopic || r instanceof TLRPC.TL_channels_createForumTopic)));
        TLRPC.TL_channels_editForumTopic req = (TLRPC.TL_channels_editForumTopic) sent.stream().filter(r -> r instanceof TLRPC.TL_channels_editForumTopic || r instanceof TLRPC.TL_channels_createForumTopic).findFirst().get();
        assertEquals(5, req.topic_id);
        assertEquals("Seeds", req.title);
        activity.getActionBarLayout().removeAllFragments();
    }
}
