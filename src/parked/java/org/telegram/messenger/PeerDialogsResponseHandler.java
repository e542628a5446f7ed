/*
 * Holds the state of a get-peer-dialogs request so its reply can be handled by
 * MessagesController.processPeerDialogsResponse. The constructor records eighteen values, running
 * from the controller, peer id and dialog id through the paging ints, read markers and three
 * boolean options to the request object itself. run appends the response and error and forwards
 * all twenty arguments.
 */
package org.telegram.messenger;

import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

public final class PeerDialogsResponseHandler implements RequestDelegate {
    public final MessagesController controller;
    public final long peerId;
    public final long dialogId;
    public final boolean pinned;
    public final int folderId;
    public final int offset;
    public final int limit;
    public final int flags;
    public final int hash;
    public final int count;
    public final long date;
    public final int topMessage;
    public final int readInboxMaxId;
    public final int readOutboxMaxId;
    public final boolean unreadCount;
    public final boolean unreadMentions;
    public final boolean notifySettings;
    /**
     * The request object is kept so it can be passed to the processing method together with its
     * reply.
     */
    public final TLRPC.TL_messages_getPeerDialogs request;

    public PeerDialogsResponseHandler(MessagesController controller, long peerId, long dialogId, boolean pinned, int folderId, int offset, int limit, int flags, int hash, int count, long date, int topMessage, int readInboxMaxId, int readOutboxMaxId, boolean unreadCount, boolean unreadMentions, boolean notifySettings, TLRPC.TL_messages_getPeerDialogs request) {
        this.controller = controller;
        this.peerId = peerId;
        this.dialogId = dialogId;
        this.pinned = pinned;
        this.folderId = folderId;
        this.offset = offset;
        this.limit = limit;
        this.flags = flags;
        this.hash = hash;
        this.count = count;
        this.date = date;
        this.topMessage = topMessage;
        this.readInboxMaxId = readInboxMaxId;
        this.readOutboxMaxId = readOutboxMaxId;
        this.unreadCount = unreadCount;
        this.unreadMentions = unreadMentions;
        this.notifySettings = notifySettings;
        this.request = request;
    }

    /**
     * Neighbouring ints such as folderId, offset, limit, flags, hash and count are positional, so
     * reordering them here would compile but pass wrong values.
     */
    @Override
    public final void run(TLObject response, TLRPC.TL_error error) {
        MessagesController.processPeerDialogsResponse(controller, peerId, dialogId, pinned, folderId, offset, limit, flags, hash, count, date, topMessage, readInboxMaxId, readOutboxMaxId, unreadCount, unreadMentions, notifySettings, request, response, error);
    }
}
