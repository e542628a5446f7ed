package org.telegram.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.MessagesController;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.server.MessengerServer;
import org.telegram.ui.Components.UItem;

/**
 * A user added with ContactAddActivity becomes a contact on the server under the typed name, is
 * let see the own phone number, and shows up in ContactsActivity, whose tap opens the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

    @After
    public void tearDown() {
        SettingsScreensTestUtil.restoreServer();
    }

    private static UItem row(ContactsActivity list, String text) {
        for (int i = 0; i < list.listView.adapter.getItemCount(); i++) {
            UItem item = list.listView.adapter.getItem(i);
            if (item.text != null && text.contentEquals(item.text)) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void signedInStartLoadsTheContacts() throws Exception {
        backend.server.BackendServer.start();
        SettingsScreensTestUtil.freshServer();
        TLRPC.TL_user self = new TLRPC.TL_user();
        self.id = MessengerServer.AccountSeed.load().self;
        org.telegram.messenger.UserConfig.getInstance(0).setCurrentUser(self);
        ContactsController contacts = ContactsController.getInstance(0);
        contacts.contactsLoaded = false;
        contacts.contacts.clear();
        Robolectric.buildActivity(LaunchActivity.class).setup();
        assertTrue(SettingsScreensTestUtil.waitFor(() -> contacts.contactsLoaded && !contacts.contacts.isEmpty()));
    }

    @Test
    public void addedUserIsListedAndOpensChat() {
        MessengerServer server = SettingsScreensTestUtil.freshServer();
        MessengerServer.AccountSeed seed = MessengerServer.AccountSeed.load();
        long stranger = 0;
        for (MessengerServer.AccountSeed.SeedUser u : seed.users) {
            if (u.id != seed.self && !u.bot && !seed.contacts.contains(u.id)) {
                stranger = u.id;
                break;
            }
        }
        assertTrue("the seed has a user who is no contact", stranger != 0);
        TLRPC.TL_users_getUsers get = new TLRPC.TL_users_getUsers();
        TLRPC.TL_inputUser input = new TLRPC.TL_inputUser();
        input.user_id = stranger;
        get.id.add(input);
        MessagesController.getInstance(0).putUser((TLRPC.User) ((TLRPC.Vector) server.handleRequest(0, get)).objects.get(0), false);

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putLong("user_id", stranger);
        args.putBoolean("addContact", true);
        ContactAddActivity add = new ContactAddActivity(args);
        activity.presentFragment(add);
        SettingsScreensTestUtil.idle();
        SettingsScreensTestUtil.find(add.getFragmentView(), android.widget.EditText.class).setText("Zed");
        SettingsScreensTestUtil.findText(add.getFragmentView(), "Done").performClick();
        ContactsController contacts = ContactsController.getInstance(0);
        long id = stranger;
        assertTrue(SettingsScreensTestUtil.waitFor(() -> contacts.isContact(id)));

        TLRPC.TL_account_getPrivacy phone = new TLRPC.TL_account_getPrivacy();
        phone.key = new TLRPC.TL_inputPrivacyKeyPhoneNumber();
        TLRPC.PrivacyRule first = ((TLRPC.TL_account_privacyRules) server.handleRequest(0, phone)).rules.get(0);
        assertTrue(first instanceof TLRPC.TL_privacyValueAllowUsers);
        assertTrue(first.users.contains(stranger));

        ContactsActivity list = new ContactsActivity(new Bundle());
        activity.presentFragment(list);
        SettingsScreensTestUtil.idle();
        UItem zed = row(list, ContactsController.formatName("Zed", MessagesController.getInstance(0).getUser(stranger).last_name));
        assertFalse(zed == null);
        list.onClick(zed, null, 0, 0, 0);
        SettingsScreensTestUtil.idle();
        assertTrue(activity.getLastFragment() instanceof ChatActivity);
    }
}
