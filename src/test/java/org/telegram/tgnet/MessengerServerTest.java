package org.telegram.tgnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telegram.tgnet.server.MessengerServer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The server stand-in's answers and errors, reached through ConnectionsManager.sendRequest. */
@RunWith(RobolectricTestRunner.class)
public class MessengerServerTest {

    private final Object[] answer = new Object[2];

    @Before
    public void freshServer() {
        ConnectionsManager.setRequestHandler(new MessengerServer(MessengerServer.AccountSeed.load()));
    }

    private TLObject send(TLObject request) throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        ConnectionsManager.getInstance(0).sendRequest(request, (response, error) -> {
            answer[0] = response;
            answer[1] = error;
            latch.countDown();
        });
        assertTrue("no answer", latch.await(5, TimeUnit.SECONDS));
        return (TLObject) answer[0];
    }

    private static TLRPC.InputPeer peerUser(long id) {
        TLRPC.TL_inputPeerUser peer = new TLRPC.TL_inputPeerUser();
        peer.user_id = id;
        return peer;
    }

    @Test
    public void sentMessageComesBackInHistoryAndSearch() throws Exception {
        TLRPC.TL_messages_sendMessage send = new TLRPC.TL_messages_sendMessage();
        send.peer = peerUser(1002);
        send.message = "See you at the lighthouse";
        send.random_id = 77;
        assertTrue(send(send) instanceof TLRPC.Updates);

        TLRPC.TL_messages_getHistory history = new TLRPC.TL_messages_getHistory();
        history.peer = peerUser(1002);
        history.limit = 1;
        TLRPC.messages_Messages page = (TLRPC.messages_Messages) send(history);
        assertEquals("See you at the lighthouse", page.messages.get(0).message);
        assertTrue(page.messages.get(0).out);
        assertEquals(5, page.count);

        TLRPC.TL_messages_search search = new TLRPC.TL_messages_search();
        search.peer = new TLRPC.TL_inputPeerEmpty();
        search.q = "LIGHTHOUSE";
        search.limit = 10;
        TLRPC.messages_Messages found = (TLRPC.messages_Messages) send(search);
        assertEquals(1, found.messages.size());
        assertEquals(page.messages.get(0).id, found.messages.get(0).id);
    }

    @Test
    public void historyPagesOlderThanOffset() throws Exception {
        TLRPC.TL_inputPeerChannel channel = new TLRPC.TL_inputPeerChannel();
        channel.channel_id = 3001;
        TLRPC.TL_messages_getHistory history = new TLRPC.TL_messages_getHistory();
        history.peer = channel;
        history.offset_id = 2;
        history.limit = 10;
        TLRPC.messages_Messages page = (TLRPC.messages_Messages) send(history);
        assertEquals(1, page.messages.size());
        assertEquals(1, page.messages.get(0).id);
    }

    @Test
    public void privacySetIsReturnedByGet() throws Exception {
        TLRPC.TL_account_setPrivacy set = new TLRPC.TL_account_setPrivacy();
        set.key = new TLRPC.TL_inputPrivacyKeyStatusTimestamp();
        set.rules.add(new TLRPC.TL_inputPrivacyValueDisallowAll());
        send(set);
        TLRPC.TL_account_getPrivacy get = new TLRPC.TL_account_getPrivacy();
        get.key = new TLRPC.TL_inputPrivacyKeyStatusTimestamp();
        TLRPC.TL_account_privacyRules rules = (TLRPC.TL_account_privacyRules) send(get);
        assertEquals(1, rules.rules.size());
        assertTrue(rules.rules.get(0) instanceof TLRPC.TL_privacyValueDisallowAll);
    }

    @Test
    public void importedPhoneBecomesContact() throws Exception {
        TLRPC.TL_contacts_importContacts req = new TLRPC.TL_contacts_importContacts();
        TLRPC.TL_inputPhoneContact contact = new TLRPC.TL_inputPhoneContact();
        contact.client_id = 5;
        contact.phone = "+1 555 000 1004";
        contact.first_name = "Dara";
        req.contacts.add(contact);
        TLRPC.TL_contacts_importedContacts res = (TLRPC.TL_contacts_importedContacts) send(req);
        assertEquals(1004, res.imported.get(0).user_id);
        assertEquals(5, res.imported.get(0).client_id);
        assertTrue(res.users.get(0).contact);
    }

    @Test
    public void unknownRequestAndBadPeerGetErrors() throws Exception {
        assertNull(send(new TLRPC.TL_messages_translateText()));
        TLRPC.TL_error error = (TLRPC.TL_error) answer[1];
        assertNotNull(error);
        assertEquals(400, error.code);
        assertEquals("METHOD_NOT_SUPPORTED", error.text);

        TLRPC.TL_messages_getHistory history = new TLRPC.TL_messages_getHistory();
        history.peer = peerUser(424242);
        assertNull(send(history));
        assertEquals("PEER_ID_INVALID", ((TLRPC.TL_error) answer[1]).text);
    }

    @Test
    public void otherRequestsAreAnsweredWhileAFilePartIsOnTheWay() throws Exception {
        // 192 KB of the seed's recording over its 48 KB/s link: about 4 s
        TLRPC.TL_inputDocumentFileLocation location = new TLRPC.TL_inputDocumentFileLocation();
        location.id = 880401;
        TLRPC.TL_upload_getFile part = new TLRPC.TL_upload_getFile();
        part.location = location;
        part.limit = 192 * 1024;
        TLObject[] loaded = new TLObject[1];
        CountDownLatch partDone = new CountDownLatch(1);
        ConnectionsManager.getInstance(0).sendRequest(part, (response, error) -> {
            loaded[0] = response;
            partDone.countDown();
        });
        Thread.sleep(200);

        TLRPC.TL_messages_getHistory history = new TLRPC.TL_messages_getHistory();
        history.peer = new TLRPC.TL_inputPeerChat();
        history.peer.chat_id = 2002;
        history.limit = 5;
        long start = System.currentTimeMillis();
        assertTrue(((TLRPC.messages_Messages) send(history)).messages.size() > 0);
        assertTrue(System.currentTimeMillis() - start < 2000);
        assertEquals(1, partDone.getCount());
        assertTrue(partDone.await(10, TimeUnit.SECONDS));
        assertEquals(192 * 1024, ((TLRPC.TL_upload_file) loaded[0]).bytes.length);
    }
}
