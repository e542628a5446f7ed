package org.telegram.messenger;

import android.text.TextUtils;

import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;

import androidx.collection.LongSparseArray;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import org.telegram.tgnet.tl.TL_stories;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.Components.poll.PollSendParams;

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
        app.hashtag.data.RecentHashtags.getInstance().recordHashtags(sendMessageParams.message);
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
            int sentId = 0;
            for (TLRPC.Update update : updates.updates) {
                if (update instanceof TLRPC.TL_updateMessageID && ((TLRPC.TL_updateMessageID) update).random_id == sentRandomId) {
                    sentId = ((TLRPC.TL_updateMessageID) update).id;
                }
            }
            for (TLRPC.Update update : updates.updates) {
                if (update.message != null && (update.message.random_id == sentRandomId || sentId != 0 && update.message.id == sentId)) {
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
        if (topicId != 0) {
            TLRPC.TL_message top = new TLRPC.TL_message();
            top.id = (int) topicId;
            params.replyToMsg = new MessageObject(accountInstance.getCurrentAccount(), top, false);
        }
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
        ArrayList<TLRPC.Message> unsent = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            org.json.JSONObject o = array.optJSONObject(i);
            if (o == null || TextUtils.isEmpty(o.optString("message"))) {
                continue;
            }
            TLRPC.TL_message message = new TLRPC.TL_message();
            message.message = o.optString("message");
            message.dialog_id = o.optLong("peer");
            message.silent = !o.optBoolean("notify", true);
            unsent.add(message);
        }
        // one chain of resends, in the order the messages failed
        if (!unsent.isEmpty()) {
            new ResendMessageRunnable(this, 0, unsent.get(0), null, null, 0, unsent, unsent.get(0).dialog_id, 0).run();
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
            new ForwardMessagesTask(this, req, peer, 0, notify, forwardFromMyName, null, null, null, null, null).run();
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
        long randomId = 0;
        while (randomId == 0) {
            randomId = Utilities.random.nextLong();
        }
        final long sentRandomId = randomId;
        uploadFile(params.path, sentRandomId, params.peer, inputFile -> {
            if (inputFile != null) {
                sendUploadedDocument(params, inputFile, sentRandomId);
            }
        });
        return randomId;
    }

    private void sendUploadedDocument(SendMessageParams params, TLRPC.InputFile inputFile, long randomId) {
        TLRPC.TL_inputMediaUploadedDocument media = new TLRPC.TL_inputMediaUploadedDocument();
        media.file = inputFile;
        media.mime_type = params.document.mime_type;
        media.attributes.addAll(params.document.attributes);
        media.ttl_seconds = params.ttl;
        media.spoiler = params.hasMediaSpoilers;
        TLRPC.TL_messages_sendMedia req = mediaRequest(params.peer, params.caption, params.entities, !params.notify, params.replyToMsg, 0, params.scheduleDate, randomId);
        req.media = media;
        req.reply_markup = params.replyMarkup;
        sendMedia(req, params.peer, null);
    }

    // ---- photos, videos, albums, polls, forwards and resends: each runs as its task ----

    /**
     * Sends the photos and videos picked in a chat, caption with the first: one file as a photo
     * (SendPhotoRunnable) or, a video, as a document (SendDocumentRunnable); several as an album
     * (SendMediaGroupRunnable), sent one after another in the order picked.
     */
    public static void prepareSendingMedia(AccountInstance accountInstance, ArrayList<SendingMediaInfo> media, long dialogId, MessageObject replyToMsg, MessageObject replyToTopMsg, CharSequence caption, boolean notify, int scheduleDate) {
        if (media == null || media.isEmpty()) {
            return;
        }
        long threadId = replyToTopMsg != null ? replyToTopMsg.getId() : 0;
        String captionText = caption == null ? null : caption.toString();
        String path = media.get(0).path;
        Runnable task;
        if (media.size() > 1) {
            task = new SendMediaGroupRunnable(dialogId, null, null, null, accountInstance, 0, null, null, null, replyToTopMsg, null, null, null, replyToMsg,
                    !notify, false, 0, null, captionText, scheduleDate, threadId, false, Utilities.random.nextLong(), 0, null, new ArrayList<>(media), null, null);
        } else if (isVideoPath(path)) {
            task = new SendDocumentRunnable(getInstance(accountInstance.getCurrentAccount()), videoDocument(path), null, dialogId, replyToMsg, replyToTopMsg, !notify, 0, 0, path,
                    null, null, null, captionText, scheduleDate, threadId, 0, null, caption, false);
        } else {
            task = new SendPhotoRunnable(null, path, dialogId, 0, accountInstance, null, null, caption, null, !notify, replyToTopMsg, replyToMsg,
                    null, false, 0, scheduleDate, null, null, 1, null, 0, 0, threadId, null, false, false);
        }
        Utilities.globalQueue.postRunnable(task);
    }

    private static boolean isVideoPath(String path) {
        String name = path == null ? "" : path.toLowerCase(java.util.Locale.ROOT);
        return name.endsWith(".mp4") || name.endsWith(".mov") || name.endsWith(".webm") || name.endsWith(".3gp") || name.endsWith(".mkv");
    }

    private static TLRPC.TL_document videoDocument(String path) {
        TLRPC.TL_document document = new TLRPC.TL_document();
        document.mime_type = path.toLowerCase(java.util.Locale.ROOT).endsWith(".webm") ? "video/webm" : "video/mp4";
        document.attributes.add(new TLRPC.TL_documentAttributeVideo());
        return document;
    }

    /** Sends a photo: the one the server holds (photo) or the file at path, uploaded first. */
    public static void performSendPhoto(VideoEditedInfo videoInfo, String path, long dialogId, int mediaType, AccountInstance account, String title, TLRPC.Photo photo, CharSequence text, MessageObject message, boolean silent, MessageObject groupMessage, MessageObject replyMessage, ArrayList entities, boolean spoiler, int ttl, int scheduleDate, TL_stories.StoryItem storyItem, ChatActivity.ReplyQuote replyQuote, int sendCount, String alt, long randomId, long groupId, long threadId, MessageSuggestionParams suggestion, boolean noForwards, boolean hidden) {
        MessageObject replyTo = replyMessage != null ? replyMessage : replyQuote != null ? replyQuote.message : null;
        getInstance(account.getCurrentAccount()).sendPhoto(path, photo, dialogId, text, entities, silent, replyTo, threadId, spoiler, ttl, scheduleDate, randomId, null);
    }

    private void sendPhoto(String path, TLRPC.Photo photo, long dialogId, CharSequence text, ArrayList<TLRPC.MessageEntity> entities, boolean silent, MessageObject replyTo, long threadId, boolean spoiler, int ttl, int scheduleDate, long randomId, Runnable onDone) {
        TLRPC.TL_messages_sendMedia req = mediaRequest(dialogId, text, entities, silent, replyTo, threadId, scheduleDate, randomId);
        if (photo != null) {
            TLRPC.TL_inputMediaPhoto media = new TLRPC.TL_inputMediaPhoto();
            media.id = photo.id;
            media.access_hash = photo.access_hash;
            media.spoiler = spoiler;
            media.ttl_seconds = ttl;
            req.media = media;
            sendMedia(req, dialogId, onDone);
            return;
        }
        uploadFile(path, req.random_id, dialogId, inputFile -> {
            if (inputFile == null) {
                if (onDone != null) {
                    onDone.run();
                }
                return;
            }
            TLRPC.TL_inputMediaUploadedPhoto media = new TLRPC.TL_inputMediaUploadedPhoto();
            media.file = inputFile;
            media.spoiler = spoiler;
            media.ttl_seconds = ttl;
            req.media = media;
            sendMedia(req, dialogId, onDone);
        });
    }

    /** Sends a document from its file (extra: the path); message is what it replies to, groupMessage the thread's top. */
    public static void performSendDocument(SendMessagesHelper messagesHelper, TLRPC.Document document, VideoEditedInfo videoInfo, long dialogId, MessageObject message, MessageObject groupMessage, boolean silent, int editMode, int sourceType, Object extra, MessageObject.SendAnimationData animationData, TL_stories.StoryItem storyItem, ChatActivity.ReplyQuote replyQuote, String caption, int scheduleDate, long topicId, long groupId, MessageSuggestionParams suggestion, CharSequence text, boolean noForwards) {
        MessageObject replyTo = message != null ? message : replyQuote != null ? replyQuote.message : null;
        messagesHelper.sendDocumentFile(document, (String) extra, dialogId, text != null ? text : caption, silent, replyTo, topicId, scheduleDate, null);
    }

    private void sendDocumentFile(TLRPC.Document document, String path, long dialogId, CharSequence caption, boolean silent, MessageObject replyTo, long threadId, int scheduleDate, Runnable onDone) {
        TLRPC.TL_messages_sendMedia req = mediaRequest(dialogId, caption, null, silent, replyTo, threadId, scheduleDate, 0);
        uploadFile(path, req.random_id, dialogId, inputFile -> {
            if (inputFile == null) {
                if (onDone != null) {
                    onDone.run();
                }
                return;
            }
            TLRPC.TL_inputMediaUploadedDocument media = new TLRPC.TL_inputMediaUploadedDocument();
            media.file = inputFile;
            media.mime_type = document.mime_type;
            media.attributes.addAll(document.attributes);
            req.media = media;
            sendMedia(req, dialogId, onDone);
        });
    }

    /** Sends an album: the files of mediaList one after another (each once the one before is answered), the caption with the first. */
    public static void performSendMediaGroup(long dialogId, ArrayList photos, String path, PollSendParams pollParams, AccountInstance account, int sendType, ArrayList documents, String title, MessageObject message, MessageObject groupMessage, TL_stories.StoryItem storyItem, ChatActivity.ReplyQuote replyQuote, ArrayList entities, MessageObject replyMessage, boolean silent, boolean spoiler, int ttl, InputContentInfoCompat contentInfo, String caption, int scheduleDate, long topicId, boolean noForwards, long groupId, long randomId, MessageSuggestionParams suggestion, ArrayList mediaList, ArrayList optionList, ArrayList extraList) {
        getInstance(account.getCurrentAccount()).sendAlbumItem(mediaList, 0, dialogId, caption, silent, replyMessage, topicId, scheduleDate, spoiler);
    }

    private void sendAlbumItem(ArrayList<?> mediaList, int index, long dialogId, String caption, boolean silent, MessageObject replyTo, long threadId, int scheduleDate, boolean spoiler) {
        if (mediaList == null || index >= mediaList.size()) {
            return;
        }
        String path = ((SendingMediaInfo) mediaList.get(index)).path;
        String text = index == 0 ? caption : null;
        Runnable next = () -> sendAlbumItem(mediaList, index + 1, dialogId, caption, silent, replyTo, threadId, scheduleDate, spoiler);
        if (isVideoPath(path)) {
            sendDocumentFile(videoDocument(path), path, dialogId, text, silent, replyTo, threadId, scheduleDate, next);
        } else {
            sendPhoto(path, null, dialogId, text, null, silent, replyTo, threadId, spoiler, 0, scheduleDate, 0, next);
        }
    }

    /**
     * Sends a new poll: title is the question, answers its options (texts or PollAnswer), the
     * params whether voters are public and a quiz's right answer; callback runs on the UI thread once
     * the server has it.
     */
    public static void processPollSend(PollSendParams pollParams, ArrayList answers, long dialogId, AccountInstance account, CharSequence title, boolean silent, ArrayList entities, MessageObject message, MessageObject replyMessage, MessageObject quoteMessage, boolean scheduled, int flags, int topicId, TL_stories.StoryItem story, String key, int ttl, long groupId, boolean forward, long randomId, Runnable callback) {
        TLRPC.TL_poll poll = new TLRPC.TL_poll();
        poll.question.text = title == null ? "" : title.toString();
        if (entities != null) {
            poll.question.entities.addAll(entities);
        }
        for (int i = 0; answers != null && i < answers.size(); i++) {
            Object answer = answers.get(i);
            TLRPC.PollAnswer pollAnswer = answer instanceof TLRPC.PollAnswer ? (TLRPC.PollAnswer) answer : new TLRPC.TL_pollAnswer();
            if (!(answer instanceof TLRPC.PollAnswer)) {
                pollAnswer.text.text = String.valueOf(answer);
            }
            pollAnswer.option = new byte[]{(byte) i};
            poll.answers.add(pollAnswer);
        }
        TLRPC.TL_inputMediaPoll media = new TLRPC.TL_inputMediaPoll();
        media.poll = poll;
        if (pollParams != null) {
            poll.public_voters = pollParams.publicVoters;
            poll.quiz = pollParams.quiz;
            if (pollParams.quiz && pollParams.correctAnswer >= 0 && pollParams.correctAnswer < poll.answers.size()) {
                media.correct_answers.add(poll.answers.get(pollParams.correctAnswer).option);
            }
        }
        SendMessagesHelper helper = getInstance(account.getCurrentAccount());
        TLRPC.TL_messages_sendMedia req = helper.mediaRequest(dialogId, "", null, silent, replyMessage != null ? replyMessage : quoteMessage, topicId, 0, randomId);
        req.media = media;
        helper.sendMedia(req, dialogId, callback == null ? null : () -> AndroidUtilities.runOnUIThread(callback));
    }

    /**
     * Sends a prepared messages.forwardMessages: the ids and random ids given are added when the
     * request has none (a missing random id is made); the new messages come back as updates, a
     * failure as messageSendError for each random id.
     */
    public static void forwardMessages(SendMessagesHelper sendHelper, TLRPC.TL_messages_forwardMessages forwardRequest, long dialogId, int flags, boolean notify, boolean dropAuthor, LongSparseArray groupedMessages, ArrayList messageIds, ArrayList randomIds, MessageObject topMessage, TLRPC.Peer fromPeer) {
        if (forwardRequest.id.isEmpty() && messageIds != null) {
            for (Object id : messageIds) {
                forwardRequest.id.add(((Number) id).intValue());
            }
        }
        for (int i = 0; forwardRequest.random_id.size() < forwardRequest.id.size(); i++) {
            forwardRequest.random_id.add(randomIds != null && i < randomIds.size() ? ((Number) randomIds.get(i)).longValue() : Utilities.random.nextLong());
        }
        forwardRequest.silent = !notify;
        forwardRequest.drop_author = dropAuthor;
        if (topMessage != null) {
            forwardRequest.top_msg_id = topMessage.getId();
        }
        sendHelper.getConnectionsManager().sendRequest(forwardRequest, (response, error) -> {
            if (response instanceof TLRPC.Updates) {
                sendHelper.getMessagesController().processUpdates((TLRPC.Updates) response, false);
                return;
            }
            FileLog.e("forward failed: " + (error == null ? "no answer" : error.text));
            AndroidUtilities.runOnUIThread(() -> {
                for (Long randomId : forwardRequest.random_id) {
                    sendHelper.getNotificationCenter().postNotificationName(NotificationCenter.messageSendError, randomId, dialogId, error);
                }
            });
        });
    }

    /**
     * Sends again the text of message (the position-th of messages) to its dialog (else dialogId), replying to
     * replyMessage or into the thread threadId, then the next of messages the same way.
     */
    public static void performResendMessage(SendMessagesHelper messagesHelper, int position, TLRPC.Message message, TLRPC.Message replyMessage, TLRPC.Peer peer, int sendType, ArrayList messages, long dialogId, int threadId) {
        if (message != null && !TextUtils.isEmpty(message.message)) {
            SendMessageParams params = SendMessageParams.of(message.message, message.dialog_id != 0 ? message.dialog_id : dialogId);
            params.notify = !message.silent;
            params.entities = message.entities;
            int replyId = replyMessage != null ? replyMessage.id : threadId;
            if (replyId != 0) {
                TLRPC.TL_message reply = new TLRPC.TL_message();
                reply.id = replyId;
                reply.peer_id = peer;
                params.replyToMsg = new MessageObject(messagesHelper.currentAccount, reply, false);
            }
            messagesHelper.sendMessage(params);
        }
        if (messages != null && position + 1 < messages.size()) {
            new ResendMessageRunnable(messagesHelper, position + 1, (TLRPC.Message) messages.get(position + 1), replyMessage, peer, sendType, messages, dialogId, threadId).run();
        }
    }

    /** A messages.sendMedia to dialogId with its caption, reply (or thread top) and a new random id when randomId is 0. */
    private TLRPC.TL_messages_sendMedia mediaRequest(long dialogId, CharSequence caption, ArrayList<TLRPC.MessageEntity> entities, boolean silent, MessageObject replyTo, long threadId, int scheduleDate, long randomId) {
        TLRPC.TL_messages_sendMedia req = new TLRPC.TL_messages_sendMedia();
        req.peer = getMessagesController().getInputPeer(dialogId);
        req.message = caption == null ? "" : caption.toString();
        if (entities != null) {
            req.entities = entities;
        }
        req.silent = silent;
        req.schedule_date = scheduleDate;
        req.reply_to_msg_id = replyTo != null ? replyTo.getId() : (int) threadId;
        while (randomId == 0) {
            randomId = Utilities.random.nextLong();
        }
        req.random_id = randomId;
        return req;
    }

    /** Reads the file at path and uploads it in parts (upload.saveFilePart); onUploaded gets the uploaded file, or null when it fails. */
    private void uploadFile(String path, long randomId, long dialogId, Utilities.Callback<TLRPC.InputFile> onUploaded) {
        final byte[] data;
        try {
            data = java.nio.file.Files.readAllBytes(new java.io.File(path).toPath());
        } catch (Exception e) {
            FileLog.e(e);
            AndroidUtilities.runOnUIThread(() -> getNotificationCenter().postNotificationName(NotificationCenter.messageSendError, randomId, dialogId, null));
            onUploaded.run(null);
            return;
        }
        TLRPC.TL_inputFile inputFile = new TLRPC.TL_inputFile();
        inputFile.id = Utilities.random.nextLong();
        inputFile.parts = Math.max(1, (data.length + UPLOAD_PART_SIZE - 1) / UPLOAD_PART_SIZE);
        inputFile.name = new java.io.File(path).getName();
        inputFile.md5_checksum = "";
        uploadPart(data, inputFile, 0, randomId, dialogId, onUploaded);
    }

    private void uploadPart(byte[] data, TLRPC.TL_inputFile inputFile, int part, long randomId, long dialogId, Utilities.Callback<TLRPC.InputFile> onUploaded) {
        if (part == inputFile.parts) {
            onUploaded.run(inputFile);
            return;
        }
        TLRPC.TL_upload_saveFilePart req = new TLRPC.TL_upload_saveFilePart();
        req.file_id = inputFile.id;
        req.file_part = part;
        int from = part * UPLOAD_PART_SIZE;
        req.bytes = java.util.Arrays.copyOfRange(data, Math.min(from, data.length), Math.min(from + UPLOAD_PART_SIZE, data.length));
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            if (error != null) {
                FileLog.e("saveFilePart failed: " + error.text);
                AndroidUtilities.runOnUIThread(() -> getNotificationCenter().postNotificationName(NotificationCenter.messageSendError, randomId, dialogId, error));
                onUploaded.run(null);
                return;
            }
            uploadPart(data, inputFile, part + 1, randomId, dialogId, onUploaded);
        });
    }

    /**
     * Sends a media message; the answer's updates go to processUpdates and messageReceivedByServer
     * is posted (messageSendError on failure); onDone runs after either.
     */
    private void sendMedia(TLRPC.TL_messages_sendMedia req, long dialogId, Runnable onDone) {
        final long randomId = req.random_id;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            if (error != null || !(response instanceof TLRPC.Updates)) {
                FileLog.e("sendMedia failed: " + (error == null ? "no answer" : error.text));
                AndroidUtilities.runOnUIThread(() -> getNotificationCenter().postNotificationName(NotificationCenter.messageSendError, randomId, dialogId, error));
            } else {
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
            }
            if (onDone != null) {
                onDone.run();
            }
        });
    }

    /** One sticker file of a sticker set being imported (the preview's delegate hears of it). */
    public static class ImportingSticker {
    }

    /**
     * Sends what is pending for one dialog, in this order: the texts of pendingMessages (each its
     * own message, replying to replyMessage or into the thread threadId), then the picked files of
     * mediaList. sendMode is the schedule date (0: now).
     */
    public static void sendMessage(ArrayList pendingMessages, ArrayList pendingDocs, AccountInstance account, ArrayList mediaList, long dialogId, MessageObject replyMessage, MessageObject editMessage, TL_stories.StoryItem storyItem, ChatActivity.ReplyQuote replyQuote, boolean silent, int sendMode, SendMessageChatArguments chatArguments, long topicId, long threadId, MessageSuggestionParams suggestionParams, PollSendParams pollParams, ArrayList entities, ArrayList extraParams) {
        SendMessagesHelper helper = getInstance(account.getCurrentAccount());
        for (int i = 0; pendingMessages != null && i < pendingMessages.size(); i++) {
            Object text = pendingMessages.get(i);
            if (text == null || TextUtils.isEmpty(text.toString().trim())) {
                continue;
            }
            SendMessageParams params = SendMessageParams.of(text.toString(), dialogId);
            params.notify = !silent;
            params.scheduleDate = sendMode;
            params.replyToMsg = replyMessage != null ? replyMessage : replyQuote != null ? replyQuote.message : null;
            if (params.replyToMsg == null && threadId != 0) {
                TLRPC.TL_message top = new TLRPC.TL_message();
                top.id = (int) threadId;
                params.replyToMsg = new MessageObject(helper.currentAccount, top, false);
            }
            helper.sendMessage(params);
        }
        if (mediaList != null && !mediaList.isEmpty()) {
            MessageObject topMessage = null;
            if (threadId != 0) {
                TLRPC.TL_message top = new TLRPC.TL_message();
                top.id = (int) threadId;
                topMessage = new MessageObject(helper.currentAccount, top, false);
            }
            prepareSendingMedia(account, new ArrayList<SendingMediaInfo>(mediaList), dialogId, replyMessage, topMessage, null, !silent, sendMode);
        }
    }

    /** A send waiting on something else (an upload, a group's other parts) before its request goes out. */
    public static class DelayedMessage {
    }

    /** Runs with the messages a send changed, before the chat is told about the change. */
    public interface PreUpdateInterfaceWithMessagesCallback {
        void run(ArrayList<MessageObject> messages);
    }

    /**
     * messages.sendVote: the chosen options of the poll in messageObject (none takes the vote back).
     * The new results go into the poll's messages (didUpdatePollResults); a refusal is a
     * messageSendError for the poll's chat. finishRunnable then runs on the UI thread.
     */
    public int sendVote(MessageObject messageObject, ArrayList<TLRPC.PollAnswer> answers, Runnable finishRunnable) {
        TLRPC.TL_messages_sendVote req = new TLRPC.TL_messages_sendVote();
        req.peer = getMessagesController().getInputPeer(messageObject.getDialogId());
        req.msg_id = messageObject.getId();
        for (int a = 0; answers != null && a < answers.size(); a++) {
            req.options.add(answers.get(a).option);
        }
        return getConnectionsManager().sendRequest(req, (response, error) -> {
            if (response instanceof TLRPC.Updates) {
                applyPollUpdates((TLRPC.Updates) response, null, null);
            }
            AndroidUtilities.runOnUIThread(() -> {
                if (error != null) {
                    getNotificationCenter().postNotificationName(NotificationCenter.messageSendError, 0L, messageObject.getDialogId(), error);
                }
                if (finishRunnable != null) {
                    finishRunnable.run();
                }
            });
        });
    }

    /**
     * On the UI thread: each updateMessagePoll of updates goes into the messages given that show
     * that poll (callback then gets them) and is posted as didUpdatePollResults for the others.
     */
    void applyPollUpdates(TLRPC.Updates updates, ArrayList<MessageObject> messages, PreUpdateInterfaceWithMessagesCallback callback) {
        ArrayList<TLRPC.Update> list = new ArrayList<>(updates.updates);
        if (updates.update != null) {
            list.add(updates.update);
        }
        AndroidUtilities.runOnUIThread(() -> {
            for (TLRPC.Update update : list) {
                if (!(update instanceof TLRPC.TL_updateMessagePoll)) {
                    continue;
                }
                TLRPC.TL_updateMessagePoll pollUpdate = (TLRPC.TL_updateMessagePoll) update;
                ArrayList<MessageObject> changed = new ArrayList<>();
                for (int a = 0; messages != null && a < messages.size(); a++) {
                    MessageObject messageObject = messages.get(a);
                    if (messageObject.applyPollUpdate(pollUpdate.poll_id, pollUpdate.poll, pollUpdate.results)) {
                        changed.add(messageObject);
                    }
                }
                if (callback != null) {
                    callback.run(changed);
                }
                getNotificationCenter().postNotificationName(NotificationCenter.didUpdatePollResults, pollUpdate.poll_id, pollUpdate.poll, pollUpdate.results);
            }
        });
    }

    /**
     * Adds the option pollAnswer (its text) to the poll in message: messages.addPollAnswer, answered
     * by PollAnswerResponseHandler. messages are the message objects showing that poll (they take the
     * new poll; callback gets them first), the rest of the send state goes along with the request.
     */
    public static void performSendPollAnswer(ArrayList messages, long dialogId, boolean silent, boolean spoiler, boolean noForwards, AccountInstance account, long topicId, MessageObject message, TLRPC.TL_inputPollAnswer pollAnswer, MessageObject groupMessage, MessageObject replyMessage, boolean hidden, int ttl, int scheduleDate, TL_stories.StoryItem storyItem, ChatActivity.ReplyQuote replyQuote, String caption, int sendType, long groupId, boolean asAlbum, long randomId, long threadId, MessageSuggestionParams suggestion, PollSendParams pollParams, PreUpdateInterfaceWithMessagesCallback callback, boolean flagged, InputContentInfoCompat contentInfo, boolean pinned) {
        SendMessagesHelper helper = getInstance(account.getCurrentAccount());
        TLRPC.TL_messages_addPollAnswer req = new TLRPC.TL_messages_addPollAnswer();
        req.peer = helper.getMessagesController().getInputPeer(dialogId);
        req.msg_id = message.getId();
        req.answer = pollAnswer;
        HashMap<String, Object> params = new HashMap<>();
        params.put("messages", messages);
        params.put("callback", callback);
        String key = "poll_answer_" + dialogId + "_" + message.getId();
        helper.getConnectionsManager().sendRequest(req, new PollAnswerResponseHandler(helper, req, req, message, key, null, scheduleDate != 0, null, message, params, false));
    }

    /**
     * The answer to messages.addPollAnswer: the poll with its new option goes into the messages the
     * send named (params "messages", "callback"); a refusal is a messageSendError for the poll's chat.
     */
    @SuppressWarnings("unchecked")
    public static void onAddPollAnswerResponse(SendMessagesHelper helper, TLRPC.TL_messages_addPollAnswer pollAnswer, org.telegram.tgnet.TLObject request, MessageObject message, String key, DelayedMessage delayedMessage, boolean scheduled, DelayedMessage delayedRetry, Object lock, HashMap params, boolean retry, org.telegram.tgnet.TLObject response, TLRPC.TL_error error) {
        if (response instanceof TLRPC.Updates) {
            helper.applyPollUpdates((TLRPC.Updates) response, (ArrayList<MessageObject>) params.get("messages"), (PreUpdateInterfaceWithMessagesCallback) params.get("callback"));
            return;
        }
        AndroidUtilities.runOnUIThread(() -> helper.getNotificationCenter().postNotificationName(NotificationCenter.messageSendError, 0L, message.getDialogId(), error));
    }

    /**
     * Presses a message's callback button: messages.getBotCallbackAnswer with the button's data. A
     * button that requires the account's password first asks for it: the password screen (request
     * mode) hands its check back here and the press goes out with it. Without a password on the
     * account the chat says one must be set first.
     */
    public void sendCallback(MessageObject messageObject, TLRPC.KeyboardButton button, TLRPC.InputCheckPasswordSRP srp, org.telegram.ui.TwoStepVerificationActivity passwordFragment, ChatActivity parentFragment) {
        if (button.requires_password && srp == null) {
            getConnectionsManager().sendRequest(new TLRPC.TL_account_getPassword(), (response, error) -> AndroidUtilities.runOnUIThread(() -> {
                if (!(response instanceof TLRPC.account_Password)) {
                    org.telegram.ui.Components.BulletinFactory.of(parentFragment).showForError(error);
                } else if (!((TLRPC.account_Password) response).has_password) {
                    org.telegram.ui.Components.BulletinFactory.of(parentFragment).createErrorBulletin(LocaleController.getString(R.string.BotCallbackNeedsPassword)).show();
                } else {
                    org.telegram.ui.TwoStepVerificationActivity fragment = new org.telegram.ui.TwoStepVerificationActivity();
                    fragment.setPassword((TLRPC.account_Password) response);
                    fragment.setDelegate(1, check -> sendCallback(messageObject, button, check, fragment, parentFragment));
                    parentFragment.presentFragment(fragment);
                }
            }));
            return;
        }
        TLRPC.TL_messages_getBotCallbackAnswer req = new TLRPC.TL_messages_getBotCallbackAnswer();
        req.peer = getMessagesController().getInputPeer(messageObject.getDialogId());
        req.msg_id = messageObject.getId();
        req.data = button.data;
        req.password = srp;
        getConnectionsManager().sendRequest(req, new TwoStepPasswordResponseHandler(this, null, null, false, messageObject, button, parentFragment, passwordFragment, new org.telegram.tgnet.TLObject[]{req}, srp, true));
    }

    /**
     * The answer to a button press (objects[0] is its request). With the password screen open: a
     * wrong password is said there (the screen stays to try again); a stale check (SRP_ID_INVALID)
     * reloads the password state and, once (retry), sends the press again with the entered
     * password's new check. Otherwise the screen closes and the chat shows the bot's notice or the
     * error. password, entities and scheduled are not used by a button press.
     */
    public static void onTwoStepPasswordResponse(SendMessagesHelper helper, String password, java.util.List entities, boolean scheduled, MessageObject message, TLRPC.KeyboardButton button, ChatActivity chatActivity, org.telegram.ui.TwoStepVerificationActivity verificationActivity, org.telegram.tgnet.TLObject[] objects, TLRPC.InputCheckPasswordSRP srp, boolean retry, org.telegram.tgnet.TLObject response, TLRPC.TL_error error) {
        AndroidUtilities.runOnUIThread(() -> {
            if (verificationActivity != null && error != null && "SRP_ID_INVALID".equals(error.text) && retry) {
                helper.getConnectionsManager().sendRequest(new TLRPC.TL_account_getPassword(), (state, stateError) -> AndroidUtilities.runOnUIThread(() -> {
                    TLRPC.TL_messages_getBotCallbackAnswer req = (TLRPC.TL_messages_getBotCallbackAnswer) objects[0];
                    if (state instanceof TLRPC.account_Password) {
                        verificationActivity.setCurrentPasswordInfo(null, (TLRPC.account_Password) state);
                        req.password = verificationActivity.getNewSrpPassword();
                    }
                    helper.getConnectionsManager().sendRequest(req, new TwoStepPasswordResponseHandler(helper, password, entities, scheduled, message, button, chatActivity, verificationActivity, objects, req.password, false));
                }));
                return;
            }
            if (verificationActivity != null && error != null && "PASSWORD_HASH_INVALID".equals(error.text)) {
                verificationActivity.needHideProgress();
                org.telegram.ui.Components.BulletinFactory.of(verificationActivity).createErrorBulletin(LocaleController.getString(R.string.PasswordInvalid)).show();
                return;
            }
            if (verificationActivity != null) {
                verificationActivity.finishFragment();
            }
            if (chatActivity == null || chatActivity.getParentActivity() == null) {
                return;
            }
            if (error != null) {
                org.telegram.ui.Components.BulletinFactory.of(chatActivity).showForError(error);
            } else if (response instanceof TLRPC.TL_messages_botCallbackAnswer && !TextUtils.isEmpty(((TLRPC.TL_messages_botCallbackAnswer) response).message)) {
                org.telegram.ui.Components.BulletinFactory.of(chatActivity).createSimpleBulletin(0, ((TLRPC.TL_messages_botCallbackAnswer) response).message).show();
            }
        });
    }

    /**
     * Sends an inline bot's result to dialogId as messages.sendInlineBotResult (the result's query id
     * and id; a reply to replyMessage if given; sendId is the random id, a new one when 0). The answer's
     * updates go to processUpdates; a failure posts messageSendError.
     */
    public static void processInlineResultSend(long dialogId, TLRPC.BotInlineResult inlineResult, AccountInstance account, HashMap params, org.telegram.ui.ActionBar.BaseFragment fragment,
            MessageObject replyMessage, MessageObject message, boolean silent, int scheduleDate, int topicId, String caption, int ttl, TL_stories.StoryItem story,
            ChatActivity.ReplyQuote replyQuote, long groupId, long sendId) {
        TLRPC.TL_messages_sendInlineBotResult req = new TLRPC.TL_messages_sendInlineBotResult();
        req.peer = account.getMessagesController().getInputPeer(dialogId);
        req.query_id = inlineResult.query_id;
        req.id = inlineResult.id;
        req.silent = silent;
        req.schedule_date = scheduleDate;
        if (replyMessage != null) {
            req.reply_to_msg_id = replyMessage.getId();
        }
        long randomId = sendId;
        while (randomId == 0) {
            randomId = Utilities.random.nextLong();
        }
        req.random_id = randomId;
        final long sentRandomId = randomId;
        account.getConnectionsManager().sendRequest(req, (response, error) -> {
            if (error != null || !(response instanceof TLRPC.Updates)) {
                FileLog.e("sendInlineBotResult failed: " + (error == null ? "no answer" : error.text));
                AndroidUtilities.runOnUIThread(() -> account.getNotificationCenter().postNotificationName(NotificationCenter.messageSendError, sentRandomId, dialogId, error));
                return;
            }
            account.getMessagesController().processUpdates((TLRPC.Updates) response, false);
        });
    }
}
