package org.telegram.messenger;

import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.function.Consumer;

/**
 * Turns a public username (contacts.resolveUsername) or a phone number (contacts.resolvePhone)
 * into a dialog id: users positive, chats negative. The peer's user and chat are kept in
 * MessagesController. Answers go to the callback on the UI thread; Long.MAX_VALUE means the name or
 * number belongs to no one, null that the lookup failed. Found ids are remembered, and lookups of
 * one name that overlap share a single request.
 */
public class UserNameResolver {

    private final int currentAccount;
    private final HashMap<String, Long> resolved = new HashMap<>();
    private final HashMap<String, ArrayList<Consumer<Long>>> waiting = new HashMap<>();

    public UserNameResolver(int currentAccount) {
        this.currentAccount = currentAccount;
    }

    /** Resolves a public username (a leading @ is ignored); referrer names who shared the link, which this account does not track. */
    public void resolve(String username, String referrer, Consumer<Long> onResolved) {
        String name = username == null ? "" : username.trim();
        if (name.startsWith("@")) {
            name = name.substring(1);
        }
        TLRPC.TL_contacts_resolveUsername req = new TLRPC.TL_contacts_resolveUsername();
        req.username = name;
        lookup("@" + name.toLowerCase(Locale.ROOT), req, onResolved);
    }

    /** Resolves a phone number, given in international form with or without its leading plus. */
    public void resolve(String phone, Consumer<Long> onResolved) {
        String digits = phone == null ? "" : phone.replaceAll("[^0-9]", "");
        TLRPC.TL_contacts_resolvePhone req = new TLRPC.TL_contacts_resolvePhone();
        req.phone = digits;
        lookup("+" + digits, req, onResolved);
    }

    private void lookup(String key, TLObject req, Consumer<Long> onResolved) {
        AndroidUtilities.runOnUIThread(() -> {
            Long known = resolved.get(key);
            if (known != null) {
                onResolved.accept(known);
                return;
            }
            ArrayList<Consumer<Long>> callbacks = waiting.get(key);
            if (callbacks != null) {
                callbacks.add(onResolved);
                return;
            }
            callbacks = new ArrayList<>();
            callbacks.add(onResolved);
            waiting.put(key, callbacks);
            ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
                Long id = null;
                if (response instanceof TLRPC.TL_contacts_resolvedPeer) {
                    TLRPC.TL_contacts_resolvedPeer res = (TLRPC.TL_contacts_resolvedPeer) response;
                    MessagesController controller = MessagesController.getInstance(currentAccount);
                    controller.putUsers(res.users, false);
                    controller.putChats(res.chats, false);
                    id = MessageObject.getPeerId(res.peer);
                    resolved.put(key, id);
                } else if (error != null && error.text != null && (error.text.startsWith("USERNAME_") || error.text.startsWith("PHONE_"))) {
                    id = Long.MAX_VALUE;
                }
                ArrayList<Consumer<Long>> all = waiting.remove(key);
                if (all != null) {
                    for (Consumer<Long> callback : all) {
                        callback.accept(id);
                    }
                }
            }));
        });
    }

    /** Forgets every name resolved so far (after the contacts were deleted), so the next lookup asks the server. */
    public void clearCache() {
        resolved.clear();
    }
}
