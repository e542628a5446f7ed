package com.lanmerex.contact.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.R;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.server.MessengerServer;
import org.telegram.ui.LaunchActivity;

import java.util.concurrent.TimeUnit;

import backend.server.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone-book invite page: each phone-book entry whose number the server knows is listed among
 * the existing users, the others are offered an SMS invite; without contacts access the page asks for it.
 */
@RunWith(RobolectricTestRunner.class)
public class LanmerexAddFriendActivityTest {

    /** The device's phone book: one row per phone (contact id, number, display name). */
    public static class PhoneBook extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{7, "+1 555 000 1004", "Dara"});
            cursor.addRow(new Object[]{8, "+1 555 999 9999", "Nobody"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    @Test
    public void phoneBookSplitsIntoKnownUsersAndInvites() throws Exception {
        BackendServer.start();
        // AndroidUtilities keeps the density of whichever test loaded it first (3 for an xxhdpi one):
        // take this screen's, or the rows lie below the fold and are never laid out.
        AndroidUtilities.checkDisplaySize(RuntimeEnvironment.getApplication(), null);
        ConnectionsManager.setRequestHandler(new MessengerServer(MessengerServer.AccountSeed.load()));
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();

        // Without contacts access: the page shows the request for it and loads nothing.
        LanmerexAddFriendActivity denied = new LanmerexAddFriendActivity();
        activity.presentFragment(denied);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(denied.getFragmentView().findViewById(R.id.empty_view).isShown());
        assertTrue(shows(denied.getFragmentView(), "Allow access"));
        denied.finishFragment(false);

        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(PhoneBook.class, "com.android.contacts");
        LanmerexAddFriendActivity screen = new LanmerexAddFriendActivity();
        activity.presentFragment(screen);
        waitFor(() -> screen.contactsAdapter != null);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        assertEquals(1, screen.existingContacts.size());
        assertEquals(1004L, ((ContactsController.Contact) screen.existingContacts.get(0)).user.id);
        assertEquals(1, screen.nonExistingContacts.size());
        assertEquals("Nobody", ((ContactsController.Contact) screen.nonExistingContacts.get(0)).first_name);
        View root = screen.getFragmentView();
        assertTrue(shows(root, "Dara"));
        assertTrue(shows(root, "Nobody"));
        assertTrue(shows(root, "Invite"));
    }
}
