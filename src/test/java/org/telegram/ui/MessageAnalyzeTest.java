package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.telegram.ui.SettingsScreensTestUtil.waitFor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmerex.TmExApp.adapter.MultiTypeAdapter;
import com.lanmerex.TmExApp.netconfig.SignedInAccount;
import com.lanmerex.messages.MessageAnalyzeFragment;
import com.lanmerex.server.Topic;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.UserConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.analyze.MessageSummaryViewModel;
import app.message.summary.AccountSession;
import backend.server.BackendServer;

/**
 * The chat header's AI analysis: the screen analyses the chat's messages through the backend's
 * quota and chat-completion calls and shows the summary with a topic per sender, its button goes
 * back to the chat; with no analyses left the backend refuses and the screen says so.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageAnalyzeTest {

    private BackendServer backend;
    private LaunchActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start();
        SignedInAccount.INSTANCE.logIn();
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        activity.getActionBarLayout().removeAllFragments();
        SettingsScreensTestUtil.idle();
    }

    private MessageAnalyzeFragment openAnalysis(long dialogId) {
        ChatActivity chat = ChatActivity.of(dialogId);
        activity.presentFragment(chat);
        assertTrue(waitFor(() -> !chat.messages.isEmpty()));
        chat.getActionBar().getActionBarMenuOnItemClick().onItemClick(100011);
        SettingsScreensTestUtil.idle();
        return (MessageAnalyzeFragment) activity.getActionBarLayout().getLastFragment();
    }

    @Test
    public void analysisSummarisesTheChatAndLeadsBackToIt() {
        MessageAnalyzeFragment screen = openAnalysis(1002L);
        assertTrue(waitFor(() -> findStarting(screen.getFragmentView(), "messages from 2 people; most from Bea Lindqvist", true) != null));
        List<String> topics = new ArrayList<>();
        for (Object row : ((MultiTypeAdapter) screen.getRecyclerView().getAdapter()).getData()) {
            if (row instanceof Topic) {
                topics.add(((Topic) row).getTitle());
            }
        }
        assertEquals(Arrays.asList("Bea Lindqvist", "Alex Morgan"), topics);
        assertEquals(4, com.lanmerex.config.UserConfig.Companion.getInstance(UserConfig.selectedAccount).getSummaryRemainCount());

        ((View) findStarting(screen.getFragmentView(), "To the messages", false).getParent()).performClick();
        SettingsScreensTestUtil.idle();
        assertTrue(activity.getActionBarLayout().getLastFragment() instanceof ChatActivity);
    }

    @Test
    public void noAnalysesLeftIsRefused() throws Exception {
        JSONObject quota = new JSONObject().put("aiInfo", new JSONObject().put("msgSummaryInfo",
                new JSONObject().put("enable", true).put("remainCount", 0).put("limitCount", 5)));
        JSONObject all = new JSONObject().put("0", quota).put(String.valueOf(UserConfig.getInstance(UserConfig.selectedAccount).clientUserId), quota);
        Files.write(new File(backend.stateDir(), "profile.json").toPath(), all.toString().getBytes(StandardCharsets.UTF_8));

        MessageAnalyzeFragment screen = openAnalysis(1003L);
        MessageSummaryViewModel page = AccountSession.Companion.forAccount(UserConfig.selectedAccount).getAdsHelper().getPage(1003L);
        assertTrue(waitFor(() -> page.getLoadState() == 3));
        assertEquals("no analyses left", page.getError().getMessage());
        assertTrue(waitFor(() -> findStarting(screen.getFragmentView(), "No analyses left", false) != null));
    }

    /** The shown TextView whose text is (or, with contains, holds) the given text. */
    private static TextView findStarting(View root, String text, boolean contains) {
        if (root instanceof TextView && root.isShown()) {
            String shown = ((TextView) root).getText().toString();
            if (contains ? shown.contains(text) : shown.equals(text)) {
                return (TextView) root;
            }
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findStarting(group.getChildAt(i), text, contains);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
