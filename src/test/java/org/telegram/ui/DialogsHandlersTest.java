package org.telegram.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.telegram.ui.SettingsScreensTestUtil.idle;

import android.os.Bundle;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.telegram.messenger.MessagesController;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.Components.AdminLogFilterAlert2;
import org.telegram.ui.Components.AdminLogFilterItemClickListener;
import org.telegram.ui.Components.BottomSheetButtonClickListener;
import org.telegram.ui.Components.BottomSheetClickListener;
import org.telegram.ui.Components.ChannelParticipantsRequestDelegate;
import org.telegram.ui.Stories.recorder.ButtonWithCounterView;

/** The chat list's, admin log's and sheets' handlers against their hosts (nothing opens these hosts yet). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DialogsHandlersTest {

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

    private BottomSheet shownSheet() {
        BottomSheet sheet = new BottomSheet(activity, false);
        sheet.show();
        idle();
        return sheet;
    }

    @Test
    public void adminLogFilterRowsAndAllActions() {
        AdminLogFilterAlert2 alert = new AdminLogFilterAlert2(activity, 3);
        AdminLogFilterItemClickListener listener = new AdminLogFilterItemClickListener(alert);
        View row = new View(activity);
        listener.onItemClick(row, 1, 0, 0);
        assertArrayEquals(new boolean[]{false, false, true}, alert.checked);
        assertFalse(row.isSelected());
        listener.onItemClick(row, 1, 0, 0);
        assertArrayEquals(new boolean[]{true, true, true}, alert.checked);
        listener.onItemClick(row, 0, 0, 0);
        assertArrayEquals(new boolean[]{false, false, false}, alert.checked);
    }

    @Test
    public void seenSheetButtonActsOnlyWhileEnabled() {
        ButtonWithCounterView button = new ButtonWithCounterView(activity, null);
        BottomSheet sheet = shownSheet();
        int[] runs = new int[1];
        new BottomSheetButtonClickListener(button, false, 0, sheet, () -> runs[0]++, activity, null).onClick(button);
        assertTrue(sheet.isShowing());
        new BottomSheetButtonClickListener(button, true, 0, sheet, () -> runs[0]++, activity, null).onClick(button);
        idle();
        assertEquals(1, runs[0]);
        assertTrue(button.isLoading());
        assertFalse(sheet.isShowing());
    }

    @Test
    public void tagSheetButtonClosesOnce() {
        BottomSheet sheet = shownSheet();
        boolean[] checks = {true};
        BottomSheetClickListener listener = new BottomSheetClickListener(sheet, activity, 0, -2001L, new TLRPC.TL_user(), "Editor", false, false, null, checks);
        listener.onClick(null);
        assertTrue(sheet.isShowing());
        checks[0] = false;
        listener.onClick(null);
        idle();
        assertTrue(checks[0]);
        assertFalse(sheet.isShowing());
    }

    @Test
    public void participantLookupsEndWithTheLastAnswer() {
        int[] ids = {5, 6};
        int[] counts = {0};
        TLRPC.ChannelParticipant[] participants = new TLRPC.ChannelParticipant[2];
        AlertDialog progress = new AlertDialog(activity, AlertDialog.ALERT_TYPE_SPINNER);
        progress.show();
        AlertDialog[] dialogs = {progress};
        String[] result = new String[1];
        TLRPC.TL_channels_channelParticipant found = new TLRPC.TL_channels_channelParticipant();
        found.participant = new TLRPC.TL_channelParticipant();
        for (int i = 0; i < 2; i++) {
            new ChannelParticipantsRequestDelegate(ids, counts, i, participants, 2, dialogs, null, null, null, null, null, -2001L, null, null, null, 0, 0,
                    () -> result[0] = "success", () -> result[0] = "failure", null).run(i == 0 ? found : null, i == 0 ? null : new TLRPC.TL_error());
            idle();
            assertEquals(i == 0, progress.isShowing());
        }
        assertArrayEquals(new int[]{0, 0}, ids);
        assertSame(found.participant, participants[0]);
        assertEquals("failure", result[0]);

        counts[0] = 0;
        new ChannelParticipantsRequestDelegate(ids, counts, 1, participants, 1, dialogs, null, null, null, null, null, -2001L, null, null, null, 0, 0,
                () -> result[0] = "success", () -> result[0] = "failure", null).run(found, null);
        idle();
        assertEquals("success", result[0]);
    }

    @Test
    public void monetizationRowTapPicksIt() {
        ChannelMonetizationLayout layout = new ChannelMonetizationLayout(activity);
        View first = new View(activity);
        View second = new View(activity);
        new MonetizationClickListener(layout, 0, -3001L, activity).onClick(first);
        new MonetizationClickListener(layout, 1, -3001L, activity).onClick(second);
        assertFalse(first.isSelected());
        assertTrue(second.isSelected());
        assertEquals(1, layout.selectedIndex);
        assertEquals(-3001L, layout.selectedId);
    }

    @Test
    public void foundUserChatOpens() {
        DialogsActivity dialogs = new DialogsActivity(new Bundle());
        activity.presentFragment(dialogs);
        TLRPC.TL_user user = new TLRPC.TL_user();
        user.id = 9901L;
        user.first_name = "Zora";
        new UserDialogRunnable(new DialogsUserChatOpener(dialogs), "", user.id, user).run();
        idle();
        assertSame(user, MessagesController.getInstance(0).getUser(9901L));
        Object last = activity.getActionBarLayout().getFragmentStack().get(activity.getActionBarLayout().getFragmentStack().size() - 1);
        assertTrue(last instanceof ChatActivity);
        assertEquals(9901L, ((ChatActivity) last).getDialogId());
    }

    @Test
    public void chatListBarItemShowsItsSubMenuInItsCachedAssist() {
        DialogsActivity dialogs = new DialogsActivity(new Bundle());
        activity.presentFragment(dialogs);
        DialogsPopupMenuItem item = new DialogsPopupMenuItem(dialogs, activity, dialogs.getActionBar().createMenu(), 0, 0, false, null);
        dialogs.getActionBar().createMenu().addView(item);
        item.addSubItem(1, "Read all");
        assertSame(item.createControlAssist(), item.createControlAssist());
        item.toggleSubMenu();
        idle();
        assertTrue(item.isSubMenuShowing());
    }
}
