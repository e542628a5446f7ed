package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.telegram.ui.SettingsScreensTestUtil.find;
import static org.telegram.ui.SettingsScreensTestUtil.idle;
import static org.telegram.ui.SettingsScreensTestUtil.waitFor;

import android.content.ClipboardManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.telegram.messenger.MessagesController;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.Cells.EditTextCell;
import org.telegram.ui.Components.CreateBotAlert;
import org.telegram.ui.Components.InviteLinkBottomSheet;
import org.telegram.ui.Stories.recorder.ButtonWithCounterView;
import org.telegram.ui.Stories.recorder.StoryPrivacyBottomSheet;

import java.util.HashMap;

/** Row taps and the submit of the invite-link, new-bot and story-privacy sheets, through their handlers. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SheetHandlersTest {

    private LaunchActivity activity;

    @Before
    public void setUp() {
        SettingsScreensTestUtil.freshServer();
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        activity.getActionBarLayout().removeAllFragments();
        SettingsScreensTestUtil.restoreServer();
    }

    /** A tap at the middle of the list's row at position (the list's item click listener takes it). */
    private static void tapRow(RecyclerView list, int position) {
        idle();
        View row = list.getLayoutManager().findViewByPosition(position);
        assertNotNull("row " + position, row);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void inviteLinkRowsCopyTheLinkAndOpenAJoinedUsersProfile() {
        TLRPC.TL_chatInviteExported invite = new TLRPC.TL_chatInviteExported();
        invite.link = "https://t.me/+bookclub";
        TLRPC.TL_user joined = new TLRPC.TL_user();
        joined.id = 1777;
        joined.first_name = "Ines";
        HashMap<Long, TLRPC.User> users = new HashMap<>();
        users.put(joined.id, joined);
        ProfileActivity group = ProfileActivity.of(-2001L);
        activity.presentFragment(group);
        InviteLinkBottomSheet sheet = new InviteLinkBottomSheet(activity, invite, null, users, group, 2001);
        sheet.show();

        tapRow(sheet.listView, InviteLinkBottomSheet.ROW_LINK);
        assertEquals(invite.link, activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());

        tapRow(sheet.listView, InviteLinkBottomSheet.ROW_FIRST_USER);
        assertFalse(sheet.isShowing());
        assertTrue(waitFor(() -> activity.getLastFragment() != group));
        assertTrue(activity.getLastFragment() instanceof ProfileActivity);
        assertEquals(1777, activity.getLastFragment().getArguments().getLong("user_id"));
        assertEquals("Ines", MessagesController.getInstance(0).getUser(1777L).first_name);
    }

    @Test
    public void createBotRefusesATakenUsernameThenCreatesTheBot() {
        TLRPC.User[] created = new TLRPC.User[1];
        BottomSheet sheet = CreateBotAlert.show(activity, null, user -> created[0] = user);
        idle();
        View content = sheet.getContainerView();
        ButtonWithCounterView button = find(content, ButtonWithCounterView.class);
        assertFalse(button.isEnabled());
        EditText name = find(content, EditText.class);
        name.setText("Weather");
        EditText username = ((EditTextCell) ((ViewGroup) name.getParent().getParent()).getChildAt(1)).editText;
        username.setText("helper_bot");
        assertTrue(button.isEnabled());
        button.performClick();
        assertTrue(waitFor(() -> !button.isLoading()));
        idle();
        assertNull(created[0]);
        assertTrue(sheet.isShowing());

        username.setText("weather_bot");
        button.performClick();
        assertTrue(waitFor(() -> created[0] != null));
        assertTrue(created[0].bot);
        assertEquals("weather_bot", created[0].username);
        assertEquals("Weather", MessagesController.getInstance(0).getUser(created[0].id).first_name);
        assertFalse(sheet.isShowing());
    }

    @Test
    public void storyPrivacyRowTapPicksIt() {
        Integer[] picked = new Integer[1];
        StoryPrivacyBottomSheet sheet = new StoryPrivacyBottomSheet(activity, StoryPrivacyBottomSheet.TYPE_EVERYONE, null, type -> picked[0] = type);
        sheet.show();
        tapRow(sheet.page.listView, StoryPrivacyBottomSheet.TYPE_CLOSE_FRIENDS);
        assertEquals(Integer.valueOf(StoryPrivacyBottomSheet.TYPE_CLOSE_FRIENDS), picked[0]);
        assertEquals(StoryPrivacyBottomSheet.TYPE_CLOSE_FRIENDS, sheet.selectedType);
        sheet.dismiss();
    }
}
