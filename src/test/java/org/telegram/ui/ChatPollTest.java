package org.telegram.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.telegram.ui.SettingsScreensTestUtil.find;
import static org.telegram.ui.SettingsScreensTestUtil.findText;
import static org.telegram.ui.SettingsScreensTestUtil.waitFor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import android.view.View;

import org.telegram.ui.Components.EditTextCaption;
import org.telegram.ui.Components.PollVotesAlert;
import org.telegram.ui.Components.RecyclerListView;

/** The polls of the group "Team lunch": a vote shows the results; an added option (SendPollAnswerRunnable) joins the poll. */
@RunWith(RobolectricTestRunner.class)
public class ChatPollTest {

    private LaunchActivity activity;
    private ChatActivity chat;

    @Before
    public void setUp() {
        SettingsScreensTestUtil.freshServer();
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        chat = ChatActivity.of(-2002L);
        activity.presentFragment(chat);
        assertTrue(waitFor(() -> findText(chat.getFragmentView(), "Sushi") != null));
    }

    @After
    public void tearDown() {
        activity.getActionBarLayout().removeAllFragments();
        SettingsScreensTestUtil.restoreServer();
    }

    @Test
    public void voteShowsResultsAndAddedOptionJoinsThePoll() {
        findText(chat.getFragmentView(), "Sushi").performClick();
        assertTrue(waitFor(() -> findText(chat.getFragmentView(), "67% Sushi · your vote") != null));
        assertNotNull(findText(chat.getFragmentView(), "33% Pizza"));
        assertNotNull(findText(chat.getFragmentView(), "3 votes"));

        findText(chat.getFragmentView(), "Add an option").performClick();
        find(chat.getFragmentView(), EditTextCaption.class).setText("Ramen");
        findText(chat.getFragmentView(), "Send").performClick();
        assertTrue(waitFor(() -> findText(chat.getFragmentView(), "0% Ramen") != null));
        assertNotNull(findText(chat.getFragmentView(), "Add an option"));
    }

    @Test
    public void quizShowsItsRightAnswerOnceVotedAndAClosedPollOnlyItsResults() {
        findText(chat.getFragmentView(), "Mars").performClick();
        assertTrue(waitFor(() -> findText(chat.getFragmentView(), "100% Mars · your vote") != null));
        assertNotNull(findText(chat.getFragmentView(), "0% Jupiter · right answer"));
        assertNull(findText(chat.getFragmentView(), "Mars"));

        RecyclerListView list = find(chat.getFragmentView(), RecyclerListView.class);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(waitFor(() -> findText(chat.getFragmentView(), "67% Curry house") != null));
        assertNull(findText(chat.getFragmentView(), "Curry house"));
        assertNotNull(findText(chat.getFragmentView(), "Final results · 3 votes"));
    }

    @Test
    public void publicPollsResultsOpenWhoVotedForWhat() {
        RecyclerListView list = find(chat.getFragmentView(), RecyclerListView.class);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(waitFor(() -> findText(chat.getFragmentView(), "Final results · 3 votes") != null));
        findText(chat.getFragmentView(), "Final results · 3 votes").performClick();
        assertTrue(chat.getVisibleDialog() instanceof PollVotesAlert);
        View sheet = chat.getVisibleDialog().getWindow().getDecorView();
        assertTrue(waitFor(() -> findText(sheet, "Bea Lindqvist\nChen Wei") != null));
        assertNotNull(findText(sheet, "Curry house — 2 votes"));
        assertNotNull(findText(sheet, "Dara Okafor"));
    }
}
