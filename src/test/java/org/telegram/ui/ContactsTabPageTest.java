package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.HashSet;
import java.util.Set;

import com.lanmerex.contact.LanmerexContactsActivity;
import com.lanmerex.contact.fragment.ContactFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.ContactsController;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.RecyclerListView;

/**
 * The page under the contacts tab's strip: it lists the account's contacts and a tap on one opens
 * the chat with that user from the tab.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTabPageTest {

    @After
    public void tearDown() {
        SettingsScreensTestUtil.restoreServer();
    }

    @Test
    public void contactsPageListsContactsAndTapOpensChat() {
        SettingsScreensTestUtil.freshServer();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ContactsController contacts = ContactsController.getInstance(0);
        contacts.contactsLoaded = false;
        contacts.loadContacts(false, 0);
        assertTrue(SettingsScreensTestUtil.waitFor(() -> contacts.contactsLoaded && contacts.contacts.size() >= 2));

        LanmerexContactsActivity tab = new LanmerexContactsActivity(new Bundle());
        activity.presentFragment(tab);
        assertTrue(SettingsScreensTestUtil.waitFor(() -> tab.currentPageFragment() instanceof ContactFragment));
        Fragment page = tab.currentPageFragment();
        RecyclerListView list = SettingsScreensTestUtil.find(page.getView(), RecyclerListView.class);
        RecyclerListView.SectionsAdapter adapter = (RecyclerListView.SectionsAdapter) list.getAdapter();
        // the page lists exactly the account's contacts
        Set<Long> listed = new HashSet<>();
        int beaPosition = -1;
        for (int position = 0; position < adapter.getItemCount(); position++) {
            Object item = adapter.getItem(adapter.getSectionForPosition(position), adapter.getPositionInSectionForPosition(position));
            if (item instanceof TLRPC.User) {
                listed.add(((TLRPC.User) item).id);
                if (((TLRPC.User) item).id == 1002L) {
                    beaPosition = position;
                }
            }
        }
        Set<Long> expected = new HashSet<>();
        for (TLRPC.TL_contact contact : contacts.contacts) {
            expected.add(contact.user_id);
        }
        assertEquals(expected, listed);

        list.scrollToPosition(beaPosition);
        SettingsScreensTestUtil.idle();
        View row = list.findViewHolderForAdapterPosition(beaPosition).itemView;
        assertNotNull(SettingsScreensTestUtil.findText(row, "Bea Lindqvist"));
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        SettingsScreensTestUtil.idle();

        assertTrue(activity.getLastFragment() instanceof ChatActivity);
        assertEquals(1002L, activity.getLastFragment().getArguments().getLong("user_id"));
    }
}
