package org.telegram.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.server.MessengerServer;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Importing phone-book contacts: a phone the server knows makes its user a contact, here and on the server. */
@RunWith(RobolectricTestRunner.class)
public class ContactsImportTest {

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.nanoTime() + 5_000_000_000L;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    private static ContactsController.Contact contact(String key, String first, String phone) {
        ContactsController.Contact contact = new ContactsController.Contact();
        contact.key = key;
        contact.first_name = first;
        contact.last_name = "";
        contact.phones.add(phone);
        return contact;
    }

    @Test
    public void importedPhoneBecomesContactOnTheServer() throws Exception {
        MessengerServer server = new MessengerServer(MessengerServer.AccountSeed.load());
        ConnectionsManager.setRequestHandler(server);
        ContactsController controller = ContactsController.getInstance(1);
        AtomicInteger loads = new AtomicInteger();
        NotificationCenter.getInstance(1).addObserver((id, account, args) -> loads.incrementAndGet(), NotificationCenter.contactsDidLoad);
        controller.loadContacts(false, 0);
        await(() -> loads.get() == 1);
        assertEquals(2, controller.contacts.size());
        assertFalse(controller.isContact(1004));

        ArrayList<ContactsController.Contact> book = new ArrayList<>();
        ContactsController.Contact dara = contact("7", "Dara", "+1 555 000 1004");
        book.add(dara);
        book.add(contact("8", "Nobody", "+1 555 999 9999"));
        controller.importContacts(book, true);
        await(() -> loads.get() == 2);

        assertTrue(controller.isContact(1004));
        assertEquals(3, controller.contacts.size());
        assertEquals(1004, dara.user.id);
        assertTrue(controller.sortedUsersSectionsArray.contains("D"));
        // The server keeps the new contact too: its own contact list now has Dara.
        TLObject answer = server.handleRequest(1, new TLRPC.TL_contacts_getContacts());
        boolean onServer = false;
        for (TLRPC.TL_contact c : ((TLRPC.contacts_Contacts) answer).contacts) {
            onServer |= c.user_id == 1004;
        }
        assertTrue(onServer);
    }

    @Test
    public void bookImportedAgainListsAPhoneWithoutUserOnce() throws Exception {
        ConnectionsManager.setRequestHandler(new MessengerServer(MessengerServer.AccountSeed.load()));
        ContactsController controller = ContactsController.getInstance(1);
        AtomicInteger loads = new AtomicInteger();
        NotificationCenter.getInstance(1).addObserver((id, account, args) -> loads.incrementAndGet(), NotificationCenter.contactsDidLoad);
        for (int i = 1; i <= 2; i++) {
            ArrayList<ContactsController.Contact> book = new ArrayList<>();
            book.add(contact("8", "Nobody", "+1 555 999 9999"));
            controller.importContacts(book, true);
            int expected = i;
            await(() -> loads.get() == expected);
        }
        assertEquals(1, controller.phoneBookContacts.size());
    }
}
