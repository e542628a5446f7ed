package org.telegram.messenger;

import android.text.TextUtils;

import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sends one account's outgoing messages to the server. A text message goes out as
 * messages.sendMessage; the answer's updates go to MessagesController.processUpdates, and
 * messageReceivedByServer (random id, new id, message, dialog id) is posted once the server has it.
 */
public class SendMessagesHelper extends BaseController {

    private static final SendMessagesHelper[] Instance = new SendMessagesHelper[UserConfig.MAX_ACCOUNT_COUNT];

    public static SendMessagesHelper getInstance(int num) {
        SendMessagesHelper localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (SendMessagesHelper.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new SendMessagesHelper(num);
                }
            }
        }
        return localInstance;
    }

    public SendMessagesHelper(int instance) {
        super(instance);
    }

    /** What to send and where: the text, the peer, what it replies to, and how it is sent. */
    public static class SendMessageParams {
        public String message;
        public TLRPC.TL_document document;
        public String path;
        public long peer;
        public MessageObject replyToMsg;
        public MessageObject replyToTopMsg;
        public TLRPC.WebPage webPage;
        public boolean searchLinks;
        public ArrayList<TLRPC.MessageEntity> entities;
        public TLRPC.ReplyMarkup replyMarkup;
        public HashMap<String, String> params;
        public boolean notify = true;
        public int scheduleDate;
        public int scheduleRepeatPeriod;
        public Object sendAnimationData;
        public boolean updateStickersOrder;
        public int ttl;
        public Object parentObject;
        public String caption;
        public boolean hasMediaSpoilers;

        public static SendMessageParams of(String string, long dialogId, MessageObject replyToMsg, MessageObject replyToTopMsg, TLRPC.WebPage webPage, boolean searchLinks,
                                           ArrayList<TLRPC.MessageEntity> entities, TLRPC.ReplyMarkup replyMarkup, HashMap<String, String> params, boolean notify, int scheduleDate,
                                           int scheduleRepeatPeriod, Object sendAnimationData, boolean updateStickersOrder) {
            SendMessageParams p = new SendMessageParams();
            p.message = string;
            p.peer = dialogId;
            p.replyToMsg = replyToMsg;
            p.replyToTopMsg = replyToTopMsg;
            p.webPage = webPage;
            p.searchLinks = searchLinks;
            p.entities = entities;
            p.replyMarkup = replyMarkup;
            p.params = params;
            p.notify = notify;
            p.scheduleDate = scheduleDate;
            p.scheduleRepeatPeriod = scheduleRepeatPeriod;
            p.sendAnimationData = sendAnimationData;
            p.updateStickersOrder = updateStickersOrder;
            return p;
        }

        public static SendMessageParams of(String string, long dialogId) {
            return of(string, dialogId, null, null, null, true, null, null, null, true, 0, 0, null, false);
        }

        /** A text message without a repeat period (the record sheet's recognized text). */
        public static SendMessageParams of(String string, long dialogId, MessageObject replyToMsg, MessageObject replyToTopMsg, TLRPC.WebPage webPage, boolean searchLinks,
                                           ArrayList<TLRPC.MessageEntity> entities, TLRPC.ReplyMarkup replyMarkup, HashMap<String, String> params, boolean notify, int scheduleDate,
                                           Object sendAnimationData, boolean updateStickersOrder) {
            return of(string, dialogId, replyToMsg, replyToTopMsg, webPage, searchLinks, entities, replyMarkup, params, notify, scheduleDate, 0, sendAnimationData, updateStickersOrder);
        }

        /** A document (a recorded voice message: its file at path) with an optional caption. */
        public static SendMessageParams of(TLRPC.TL_document document, VideoEditedInfo videoEditedInfo, String path, long dialogId, MessageObject replyToMsg,
                                           MessageObject replyToTopMsg, String caption, ArrayList<TLRPC.MessageEntity> entities, TLRPC.ReplyMarkup replyMarkup,
                                           HashMap<String, String> params, boolean notify, int scheduleDate, int ttl, Object parentObject, Object sendAnimationData,
                                           boolean hasMediaSpoilers) {
            SendMessageParams p = new SendMessageParams();
            p.document = document;
            p.path = path;
            p.peer = dialogId;
            p.replyToMsg = replyToMsg;
            p.replyToTopMsg = replyToTopMsg;
            p.caption = caption;
            p.entities = entities;
            p.replyMarkup = replyMarkup;
            p.params = params;
            p.notify = notify;
            p.scheduleDate = scheduleDate;
            p.ttl = ttl;
            p.parentObject = parentObject;
            p.sendAnimationData = sendAnimationData;
            p.hasMediaSpoilers = hasMediaSpoilers;
            return p;
        }
    }

    /**
     * Sends a text message (documents are not uploaded here: a params object without text is
     * refused). Returns the random id the request carries, 0 when nothing was sent.
     */
    public long sendMessage(SendMessageParams sendMessageParams) {
        if (sendMessageParams != null && sendMessageParams.document != null && sendMessageParams.path != null) {
            return sendDocument(sendMessageParams);
        }
        if (sendMessageParams == null || TextUtils.isEmpty(sendMessageParams.message)) {
            FileLog.e("sendMessage: only text messages are sent");
            return 0;
        }
        final long dialogId = sendMessageParams.peer;
        TLRPC.TL_messages_sendMessage req = new TLRPC.TL_messages_sendMessage();
        req.peer = getMessagesController().getInputPeer(dialogId);
        req.message = sendMessageParams.message;
        req.silent = !sendMessageParams.notify;
        req.schedule_date = sendMessageParams.scheduleDate;
        req.reply_markup = sendMessageParams.replyMarkup;
        if (sendMessageParams.entities != null) {
            req.entities = sendMessageParams.entities;
        }
        if (sendMessageParams.replyToMsg != null) {
            req.reply_to_msg_id = sendMessageParams.replyToMsg.getId();
        }
        long randomId = 0;
        while (randomId == 0) {
            randomId = Utilities.random.nextLong();
        }
        req.random_id = randomId;
        final long sentRandomId = randomId;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            if (error != null || !(response instanceof TLRPC.Updates)) {
                FileLog.e("sendMessage failed: " + (error == null ? "no answer" : error.text));
                rememberUnsent(sendMessageParams);
                AndroidUtilities.runOnUIThread(() -> getNotificationCenter().postNotificationName(NotificationCenter.messageSendError, sentRandomId, dialogId, error));
                return;
            }
            TLRPC.Updates updates = (TLRPC.Updates) response;
            TLRPC.Message sent = null;
            for (TLRPC.Update update : updates.updates) {
                if (update.message != null && update.message.random_id == sentRandomId) {
                    sent = update.message;
                }
            }
            getMessagesController().processUpdates(updates, false);
            final TLRPC.Message message = sent;
            AndroidUtilities.runOnUIThread(() -> getNotificationCenter().postNotificationName(NotificationCenter.messageReceivedByServer,
                    sentRandomId, message == null ? 0 : message.id, message, dialogId, 0L, 0, false));
        });
        return randomId;
    }

    /** Sends text typed into a chat (trimmed; nothing is sent for blank text). */
    public static void prepareSendingText(AccountInstance accountInstance, String text, long dialogId, long topicId, boolean notify, int scheduleDate, int scheduleRepeatPeriod, long payStars) {
        if (text == null || text.trim().isEmpty()) {
            return;
        }
        SendMessageParams params = SendMessageParams.of(text.trim(), dialogId, null, null, null, true, null, null, null, notify, scheduleDate, scheduleRepeatPeriod, null, false);
        getInstance(accountInstance.getCurrentAccount()).sendMessage(params);
    }

    /** Where failed text sends wait for the next launch: a JSON array of {peer, message, notify}. */
    private android.content.SharedPreferences getUnsentPreferences() {
        return ApplicationLoader.applicationContext.getSharedPreferences("unsent" + currentAccount, android.content.Context.MODE_PRIVATE);
    }

    private void rememberUnsent(SendMessageParams params) {
        synchronized (SendMessagesHelper.class) {
            try {
                org.json.JSONArray array = new org.json.JSONArray(getUnsentPreferences().getString("messages", "[]"));
                array.put(new org.json.JSONObject().put("peer", params.peer).put("message", params.message).put("notify", params.notify));
                getUnsentPreferences().edit().putString("messages", array.toString()).apply();
            } catch (org.json.JSONException e) {
                FileLog.e(e);
            }
        }
    }

    /**
     * Sends again, once, the text messages whose send failed before (kept per account); the list
     * is emptied first, so a message that fails again waits for the next check.
     */
    public void checkUnsentMessages() {
        org.json.JSONArray array;
        synchronized (SendMessagesHelper.class) {
            try {
                array = new org.json.JSONArray(getUnsentPreferences().getString("messages", "[]"));
            } catch (org.json.JSONException e) {
                FileLog.e(e);
                array = new org.json.JSONArray();
            }
            getUnsentPreferences().edit().remove("messages").apply();
        }
        for (int i = 0; i < array.length(); i++) {
            org.json.JSONObject o = array.optJSONObject(i);
            if (o == null || TextUtils.isEmpty(o.optString("message"))) {
                continue;
            }
            SendMessageParams params = SendMessageParams.of(o.optString("message"), o.optLong("peer"));
            params.notify = o.optBoolean("notify", true);
            sendMessage(params);
        }
    }

    /**
     * Forwards messages to peer: one messages.forwardMessages per source chat, in the order the
     * messages come. forwardFromMyName drops the "forwarded from" header, hideCaption the media
     * captions; topicId (0: none) is the forum topic in peer, scheduleDate 0 sends now. The new
     * messages come back as updates.
     */
    public void sendMessage(ArrayList<MessageObject> messages, long peer, boolean forwardFromMyName, boolean hideCaption, boolean notify, int scheduleDate, long topicId) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        java.util.LinkedHashMap<Long, ArrayList<MessageObject>> bySource = new java.util.LinkedHashMap<>();
        for (MessageObject messageObject : messages) {
            bySource.computeIfAbsent(messageObject.getDialogId(), k -> new ArrayList<>()).add(messageObject);
        }
        for (java.util.Map.Entry<Long, ArrayList<MessageObject>> entry : bySource.entrySet()) {
            TLRPC.TL_messages_forwardMessages req = new TLRPC.TL_messages_forwardMessages();
            req.from_peer = getMessagesController().getInputPeer(entry.getKey());
            req.to_peer = getMessagesController().getInputPeer(peer);
            for (MessageObject messageObject : entry.getValue()) {
                req.id.add(messageObject.getId());
                req.random_id.add(Utilities.random.nextLong());
            }
            req.silent = !notify;
            req.drop_author = forwardFromMyName;
            req.drop_media_captions = hideCaption;
            req.schedule_date = scheduleDate;
            req.top_msg_id = (int) topicId;
            ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
                if (response instanceof TLRPC.Updates) {
                    getMessagesController().processUpdates((TLRPC.Updates) response, false);
                } else {
                    FileLog.e("forward failed: " + (error == null ? "no answer" : error.text));
                }
            });
        }
    }

    /** One picked photo or video to send: the file's path on the device. */
    public static class SendingMediaInfo {
        public String path;
    }

    private static final int UPLOAD_PART_SIZE = 128 * 1024;

    /**
     * Sends a document from its local file (a recorded voice message): the file goes up in parts
     * with upload.saveFilePart, then messages.sendMedia sends it with its type and attributes and
     * the caption. Answers like a text message (messageReceivedByServer, or messageSendError).
     */
    private long sendDocument(SendMessageParams params) {
        final long dialogId = params.peer;
        final java.io.File file = new java.io.File(params.path);
        long randomId = 0;
        while (randomId == 0) {
            randomId = Utilities.random.nextLong();
        }
        final long sentRandomId = randomId;
        final byte[] data;
        try {
            data = java.nio.file.Files.readAllBytes(file.toPath());
        } catch (java.io.IOException e) {
            FileLog.e(e);
            AndroidUtilities.runOnUIThread(() -> getNotificationCenter().postNotificationName(NotificationCenter.messageSendError, sentRandomId, dialogId, null));
            return 0;
        }
        final long fileId = Utilities.random.nextLong();
        final int parts = Math.max(1, (data.length + UPLOAD_PART_SIZE - 1) / UPLOAD_PART_SIZE);
        uploadPart(params, data, fileId, 0, parts, file.getName(), sentRandomId);
        return randomId;
    }

    private void uploadPart(SendMessageParams params, byte[] data, long fileId, int part, int parts, String name, long randomId) {
        if (part == parts) {
            sendUploadedDocument(params, fileId, parts, name, randomId);
            return;
        }
        TLRPC.TL_upload_saveFilePart req = new TLRPC.TL_upload_saveFilePart();
        req.file_id = fileId;
        req.file_part = part;
        int from = part * UPLOAD_PART_SIZE;
        req.bytes = java.util.Arrays.copyOfRange(data, Math.min(from, data.length), Math.min(from + UPLOAD_PART_SIZE, data.length));
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            if (error != null) {
                FileLog.e("saveFilePart failed: " + error.text);
                AndroidUtilities.runOnUIThread(() -> getNotificationCenter().postNotificationName(NotificationCenter.messageSendError, randomId, params.peer, error));
                return;
            }
            uploadPart(params, data, fileId, part + 1, parts, name, randomId);
        });
    }

    private void sendUploadedDocument(SendMessageParams params, long fileId, int parts, String name, long randomId) {
        final long dialogId = params.peer;
        TLRPC.TL_inputFile inputFile = new TLRPC.TL_inputFile();
        inputFile.id = fileId;
        inputFile.parts = parts;
        inputFile.name = name;
        inputFile.md5_checksum = "";
        TLRPC.TL_inputMediaUploadedDocument media = new TLRPC.TL_inputMediaUploadedDocument();
        media.file = inputFile;
        media.mime_type = params.document.mime_type;
        media.attributes.addAll(params.document.attributes);
        media.ttl_seconds = params.ttl;
        media.spoiler = params.hasMediaSpoilers;
        TLRPC.TL_messages_sendMedia req = new TLRPC.TL_messages_sendMedia();
        req.peer = getMessagesController().getInputPeer(dialogId);
        req.media = media;
        req.message = params.caption != null ? params.caption : "";
        if (params.entities != null) {
            req.entities = params.entities;
        }
        req.silent = !params.notify;
        req.schedule_date = params.scheduleDate;
        req.reply_markup = params.replyMarkup;
        if (params.replyToMsg != null) {
            req.reply_to_msg_id = params.replyToMsg.getId();
        }
        req.random_id = randomId;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            if (error != null || !(response instanceof TLRPC.Updates)) {
                FileLog.e("sendMedia failed: " + (error == null ? "no answer" : error.text));
                AndroidUtilities.runOnUIThread(() -> getNotificationCenter().postNotificationName(NotificationCenter.messageSendError, randomId, dialogId, error));
                return;
            }
            TLRPC.Updates updates = (TLRPC.Updates) response;
            TLRPC.Message sent = null;
            for (TLRPC.Update update : updates.updates) {
                if (update.message != null && update.message.random_id == randomId) {
                    sent = update.message;
                }
            }
            getMessagesController().processUpdates(updates, false);
            final TLRPC.Message message = sent;
            AndroidUtilities.runOnUIThread(() -> getNotificationCenter().postNotificationName(NotificationCenter.messageReceivedByServer,
                    randomId, message == null ? 0 : message.id, message, dialogId, 0L, 0, false));
        });
    }

    /** One sticker file of a sticker set being imported (the preview's delegate hears of it). */
    public static class ImportingSticker {
    }
}
