package org.telegram.messenger;

import android.text.TextUtils;

import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;
import java.util.Locale;

/**
 * One message as the screens see it: the server's TLRPC.Message (messageOwner) plus its kind
 * (type), its text and caption, and questions about its media.
 */
public class MessageObject {

    public static final int TYPE_TEXT = 0;
    public static final int TYPE_PHOTO = 1;
    public static final int TYPE_VOICE = 2;
    public static final int TYPE_VIDEO = 3;
    public static final int TYPE_GEO = 4;
    public static final int TYPE_ROUND_VIDEO = 5;
    public static final int TYPE_GIF = 8;
    public static final int TYPE_FILE = 9;
    public static final int TYPE_CONTACT = 12;
    public static final int TYPE_STICKER = 13;
    public static final int TYPE_MUSIC = 14;
    public static final int TYPE_POLL = 17;
    public static final int TYPE_EMOJIS = 19;
    public static final int TYPE_RICH_MESSAGE = 36;

    public int currentAccount;
    public TLRPC.Message messageOwner;
    public int type = TYPE_TEXT;
    public CharSequence messageText;
    public CharSequence caption;
    public ArrayList<String> highlightedWords;

    public MessageObject(int accountNum, TLRPC.Message message, boolean generateLayout) {
        this(accountNum, message, generateLayout, false);
    }

    public MessageObject(int accountNum, TLRPC.Message message, boolean generateLayout, boolean checkMediaExists) {
        currentAccount = accountNum;
        messageOwner = message;
        isRestrictedMessage = message != null && message.restriction_reason != null && !message.restriction_reason.isEmpty();
        setType();
        contentType = isServiceMessage() ? 1 : 0;
        TLRPC.MessageMedia media = getMedia(message);
        String text = message == null ? null : message.message;
        if (media != null && !(media instanceof TLRPC.TL_messageMediaEmpty) && !(media instanceof TLRPC.TL_messageMediaWebPage)) {
            caption = TextUtils.isEmpty(text) ? null : text;
            messageText = text == null ? "" : text;
            if (media instanceof TLRPC.TL_messageMediaPoll && ((TLRPC.TL_messageMediaPoll) media).poll != null) {
                messageText = pollText(((TLRPC.TL_messageMediaPoll) media).poll);
            }
        } else if (message != null && message.action instanceof TLRPC.TL_messageActionPhoneCall) {
            int duration = ((TLRPC.TL_messageActionPhoneCall) message.action).duration;
            messageText = phoneCallKind(message) + (duration > 0 ? String.format(Locale.US, " (%d:%02d)", duration / 60, duration % 60) : "");
        } else if (message != null && createdText(message.action) != null) {
            messageText = createdText(message.action);
        } else {
            messageText = text == null ? "" : text;
        }
    }

    /** Works out type from the message's media and document. */
    public void setType() {
        TLRPC.Message message = messageOwner;
        TLRPC.MessageMedia media = getMedia(message);
        if (message != null && message.rich_message != null) {
            type = TYPE_RICH_MESSAGE;
        } else if (media == null || media instanceof TLRPC.TL_messageMediaEmpty || media instanceof TLRPC.TL_messageMediaWebPage) {
            type = TYPE_TEXT;
        } else if (media instanceof TLRPC.TL_messageMediaPhoto) {
            type = TYPE_PHOTO;
        } else if (media instanceof TLRPC.TL_messageMediaPoll) {
            type = TYPE_POLL;
        } else if (media instanceof TLRPC.TL_messageMediaGeo || media instanceof TLRPC.TL_messageMediaGeoLive
                || media instanceof TLRPC.TL_messageMediaVenue) {
            type = TYPE_GEO;
        } else if (media instanceof TLRPC.TL_messageMediaContact) {
            type = TYPE_CONTACT;
        } else if (media.document != null) {
            TLRPC.Document document = media.document;
            if (isStickerDocument(document)) {
                type = TYPE_STICKER;
            } else if (isRoundVideoDocument(document)) {
                type = TYPE_ROUND_VIDEO;
            } else if (isGifDocument(document)) {
                type = TYPE_GIF;
            } else if (isVoiceDocument(document)) {
                type = TYPE_VOICE;
            } else if (isVideoDocument(document)) {
                type = TYPE_VIDEO;
            } else if (isMusicDocument(document)) {
                type = TYPE_MUSIC;
            } else {
                type = TYPE_FILE;
            }
        } else {
            type = TYPE_TEXT;
        }
    }

    public static TLRPC.MessageMedia getMedia(TLRPC.Message messageOwner) {
        return messageOwner == null ? null : messageOwner.media;
    }

    public static TLRPC.MessageMedia getMedia(MessageObject messageObject) {
        return messageObject == null ? null : getMedia(messageObject.messageOwner);
    }

    public static boolean isMediaEmpty(TLRPC.Message message) {
        TLRPC.MessageMedia media = getMedia(message);
        return media == null || media instanceof TLRPC.TL_messageMediaEmpty || media instanceof TLRPC.TL_messageMediaWebPage;
    }

    /** The dialog id of a peer: the user id, or minus the chat or channel id. */
    public static long getPeerId(TLRPC.Peer peer) {
        return DialogObject.getPeerDialogId(peer);
    }

    /** The dialog the message is in; a message's stored dialog_id wins over its peer. */
    public static long getDialogId(TLRPC.Message message) {
        if (message == null) {
            return 0;
        }
        if (message.dialog_id == 0 && message.peer_id != null) {
            if (message.peer_id.chat_id != 0) {
                message.dialog_id = -message.peer_id.chat_id;
            } else if (message.peer_id.channel_id != 0) {
                message.dialog_id = -message.peer_id.channel_id;
            } else if (message.from_id == null || message.out) {
                message.dialog_id = message.peer_id.user_id;
            } else {
                message.dialog_id = message.from_id.user_id;
            }
        }
        return message.dialog_id;
    }

    public static long getDialogId(MessageObject messageObject) {
        return messageObject == null ? 0 : getDialogId(messageObject.messageOwner);
    }

    /** Who sent the message: the sender peer, or for channel posts without one, the channel. */
    public static long getFromChatId(TLRPC.Message message) {
        if (message == null) {
            return 0;
        }
        if (message.from_id != null) {
            return getPeerId(message.from_id);
        }
        return getPeerId(message.peer_id);
    }

    /** The forum topic a message belongs to; 0 outside topics. */
    public static long getTopicId(int currentAccount, TLRPC.Message message, boolean sureIsForum) {
        if (message == null || message.reply_to == null || !message.reply_to.forum_topic) {
            return 0;
        }
        return message.reply_to.reply_to_top_id != 0 ? message.reply_to.reply_to_top_id : message.reply_to.reply_to_msg_id;
    }

    /** Media that vanishes after being viewed (a timer shorter than a minute). */
    public static boolean isSecretMedia(TLRPC.Message message) {
        TLRPC.MessageMedia media = getMedia(message);
        return media != null && media.ttl_seconds != 0 && media.ttl_seconds <= 60;
    }

    private static String mime(TLRPC.Document document) {
        return document == null || document.mime_type == null ? "" : document.mime_type.toLowerCase(Locale.US);
    }

    public static boolean isGifDocument(TLRPC.Document document) {
        return document != null && "image/gif".equals(mime(document));
    }

    public static boolean isStickerDocument(TLRPC.Document document) {
        String mime = mime(document);
        return "image/webp".equals(mime) || "application/x-tgsticker".equals(mime) || "video/webm".equals(mime);
    }

    public static boolean isVoiceDocument(TLRPC.Document document) {
        if (document == null) {
            return false;
        }
        for (TLRPC.DocumentAttribute attribute : document.attributes) {
            if (attribute instanceof TLRPC.TL_documentAttributeAudio) {
                return attribute.voice;
            }
        }
        return false;
    }

    public static boolean isMusicDocument(TLRPC.Document document) {
        if (document == null) {
            return false;
        }
        for (TLRPC.DocumentAttribute attribute : document.attributes) {
            if (attribute instanceof TLRPC.TL_documentAttributeAudio) {
                return !attribute.voice;
            }
        }
        String mime = mime(document);
        return mime.startsWith("audio/") && !mime.equals("audio/ogg");
    }

    public static boolean isRoundVideoDocument(TLRPC.Document document) {
        if (document == null) {
            return false;
        }
        for (TLRPC.DocumentAttribute attribute : document.attributes) {
            if (attribute instanceof TLRPC.TL_documentAttributeVideo) {
                return attribute.round_message;
            }
        }
        return false;
    }

    public static boolean isVideoDocument(TLRPC.Document document) {
        if (document == null || isGifDocument(document) || isStickerDocument(document)) {
            return false;
        }
        for (TLRPC.DocumentAttribute attribute : document.attributes) {
            if (attribute instanceof TLRPC.TL_documentAttributeVideo) {
                return !attribute.round_message;
            }
        }
        return mime(document).startsWith("video/");
    }

    public TLRPC.Document getDocument() {
        TLRPC.MessageMedia media = getMedia(messageOwner);
        return media == null ? null : media.document;
    }

    public int getId() {
        return messageOwner == null ? 0 : messageOwner.id;
    }

    public long getDialogId() {
        return getDialogId(messageOwner);
    }

    public long getFromChatId() {
        return getFromChatId(messageOwner);
    }

    /** The chat or channel id of a group message, 0 for a private one. */
    public long getChatId() {
        TLRPC.Peer peer = messageOwner == null ? null : messageOwner.peer_id;
        if (peer == null) {
            return 0;
        }
        return peer.chat_id != 0 ? peer.chat_id : peer.channel_id;
    }

    public boolean isOut() {
        return messageOwner != null && messageOwner.out;
    }

    public boolean isForwarded() {
        return messageOwner != null && messageOwner.fwd_from != null;
    }

    /** A message still on its way: its id is local (negative) and it has not been sent. */
    public boolean isSending() {
        return messageOwner != null && messageOwner.send_state == 1 && messageOwner.id < 0;
    }

    public boolean isPhoto() {
        return type == TYPE_PHOTO;
    }

    public boolean isVideo() {
        return type == TYPE_VIDEO;
    }

    public boolean isRoundVideo() {
        return type == TYPE_ROUND_VIDEO;
    }

    public boolean isVoice() {
        return type == TYPE_VOICE;
    }

    public boolean isMusic() {
        return type == TYPE_MUSIC;
    }

    public boolean isGif() {
        return type == TYPE_GIF;
    }

    public boolean isSticker() {
        return type == TYPE_STICKER;
    }

    public boolean isVideoSticker() {
        return type == TYPE_STICKER && "video/webm".equals(mime(getDocument()));
    }

    /** The media's length in seconds (audio or video), 0 when it has none. */
    public double getDuration() {
        TLRPC.Document document = getDocument();
        if (document == null) {
            return 0;
        }
        for (TLRPC.DocumentAttribute attribute : document.attributes) {
            if (attribute instanceof TLRPC.TL_documentAttributeAudio || attribute instanceof TLRPC.TL_documentAttributeVideo) {
                return attribute.duration;
            }
        }
        return 0;
    }

    /** The document's size in bytes, 0 without a document. */
    public long getSize() {
        TLRPC.Document document = getDocument();
        return document == null ? 0 : document.size;
    }

    /** The document's file name: its own name, else its name attribute, else empty. */
    public String getFileName() {
        TLRPC.Document document = getDocument();
        if (document == null) {
            return "";
        }
        if (!TextUtils.isEmpty(document.file_name)) {
            return document.file_name;
        }
        for (TLRPC.DocumentAttribute attribute : document.attributes) {
            if (!TextUtils.isEmpty(attribute.file_name)) {
                return attribute.file_name;
            }
        }
        return "";
    }

    /** A song's title: its audio title, else its file name. */
    public String getMusicTitle() {
        TLRPC.Document document = getDocument();
        if (document != null) {
            for (TLRPC.DocumentAttribute attribute : document.attributes) {
                if (attribute instanceof TLRPC.TL_documentAttributeAudio && !TextUtils.isEmpty(attribute.title)) {
                    return attribute.title;
                }
            }
        }
        return getFileName();
    }

    /** A song's performer, empty when unknown. */
    public String getMusicAuthor() {
        TLRPC.Document document = getDocument();
        if (document != null) {
            for (TLRPC.DocumentAttribute attribute : document.attributes) {
                if (attribute instanceof TLRPC.TL_documentAttributeAudio && !TextUtils.isEmpty(attribute.performer)) {
                    return attribute.performer;
                }
            }
        }
        return "";
    }

    // ---- groups, flags, hashes and entities ----

    /** Messages sent together as one album (same grouped_id). */
    public static class GroupedMessages {
        public long groupId;
        public final ArrayList<MessageObject> messages = new ArrayList<>();

        public boolean isEmpty() {
            return messages.isEmpty();
        }
    }

    /** The message this one replies to, once loaded. */
    public MessageObject replyMessageObject;
    /** Which row layout shows the message; 0 for an ordinary bubble. */
    public int contentType;

    /** Whether the server restricts the message (it carries restriction reasons). */
    public boolean isRestrictedMessage;

    /**
     * Whether the logged-in user wrote the message themself: outgoing, and not a post that a
     * channel shows under its own name.
     */
    public boolean isOutOwner() {
        if (messageOwner == null || !messageOwner.out) {
            return false;
        }
        if (messageOwner.post && (messageOwner.from_id == null || messageOwner.from_id.user_id == 0)) {
            return false;
        }
        return true;
    }

    /** Media hidden behind a blur until tapped: vanishing media and spoilers. */
    public boolean needDrawBluredPreview() {
        TLRPC.MessageMedia media = getMedia(messageOwner);
        return isSecretMedia(messageOwner) || media != null && media.spoiler;
    }

    /** One number for a message of a dialog: dialog id and message id together. */
    public int makeHash() {
        long dialogId = getDialogId();
        return 31 * (int) (dialogId ^ (dialogId >>> 32)) + getId();
    }

    /** Sets a message's unread and media-unread flags from stored bits (1: read, 2: media read). */
    public static void setUnreadFlags(TLRPC.Message message, int flag) {
        message.unread = (flag & 1) == 0;
        message.media_unread = (flag & 2) == 0;
    }

    public static int getUnreadFlags(TLRPC.Message message) {
        int flags = 0;
        if (!message.unread) {
            flags |= 1;
        }
        if (!message.media_unread) {
            flags |= 2;
        }
        return flags;
    }

    /**
     * Puts the message entities onto text as spans: links (url, text url, mention, hashtag, email,
     * phone), bold, italic, code, underline and strike. Returns whether a link span was added.
     */
    public static boolean addEntitiesToText(CharSequence text, ArrayList<TLRPC.MessageEntity> entities, boolean out, boolean usernames, boolean photoViewer, boolean useManualParse) {
        if (!(text instanceof android.text.Spannable) || entities == null) {
            return false;
        }
        android.text.Spannable spannable = (android.text.Spannable) text;
        boolean hasUrls = false;
        int length = spannable.length();
        for (int a = 0; a < entities.size(); a++) {
            TLRPC.MessageEntity entity = entities.get(a);
            if (entity.length <= 0 || entity.offset < 0 || entity.offset >= length) {
                continue;
            }
            int start = entity.offset;
            int end = Math.min(length, entity.offset + entity.length);
            Object span = null;
            String part = spannable.subSequence(start, end).toString();
            if (entity instanceof TLRPC.TL_messageEntityTextUrl) {
                span = new android.text.style.URLSpan(entity.url);
            } else if (entity instanceof TLRPC.TL_messageEntityUrl) {
                span = new android.text.style.URLSpan(part.contains("://") ? part : "http://" + part);
            } else if (entity instanceof TLRPC.TL_messageEntityEmail) {
                span = new android.text.style.URLSpan("mailto:" + part);
            } else if (entity instanceof TLRPC.TL_messageEntityPhone) {
                span = new android.text.style.URLSpan("tel:" + part);
            } else if (entity instanceof TLRPC.TL_messageEntityMention && usernames) {
                span = new android.text.style.URLSpan("https://t.me/" + part.replace("@", ""));
            } else if (entity instanceof TLRPC.TL_messageEntityHashtag) {
                span = new android.text.style.URLSpan(part);
            } else if (entity instanceof TLRPC.TL_messageEntityBold) {
                span = new android.text.style.StyleSpan(android.graphics.Typeface.BOLD);
            } else if (entity instanceof TLRPC.TL_messageEntityItalic) {
                span = new android.text.style.StyleSpan(android.graphics.Typeface.ITALIC);
            } else if (entity instanceof TLRPC.TL_messageEntityCode || entity instanceof TLRPC.TL_messageEntityPre) {
                span = new android.text.style.TypefaceSpan("monospace");
            } else if (entity instanceof TLRPC.TL_messageEntityUnderline) {
                span = new android.text.style.UnderlineSpan();
            } else if (entity instanceof TLRPC.TL_messageEntityStrike) {
                span = new android.text.style.StrikethroughSpan();
            }
            if (span != null) {
                spannable.setSpan(span, start, end, android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (span instanceof android.text.style.URLSpan) {
                    hasUrls = true;
                }
            }
        }
        return hasUrls;
    }

    /** Whether the message is a service message (join, title change, ...): it carries an action. */
    public boolean isServiceMessage() {
        return messageOwner != null && (messageOwner instanceof TLRPC.TL_messageService || messageOwner.action != null);
    }

    /** The dialog id of whoever sent the message (a channel post without sender: the channel). */
    public long getSenderId() {
        return getFromChatId(messageOwner);
    }

    /** A sticker drawn from vector animation data (application/x-tgsticker). */
    public boolean isAnimatedSticker() {
        return type == TYPE_STICKER && "application/x-tgsticker".equals(mime(getDocument()));
    }

    /** A photo that carries a short video beside it (its media holds both a photo and a video document). */
    public boolean isLivePhoto() {
        TLRPC.MessageMedia media = getMedia(messageOwner);
        return media != null && media.photo != null && media.document != null && isVideoDocument(media.document);
    }
    /** How far the audio player has got in this message's audio: a fraction of its length, and in seconds. */
    public float audioProgress;
    public int audioProgressSec;


    /** Where playback should start, as a fraction of the duration (from the play history); -1 for none. */
    public float forceSeekTo = -1;

    /** A GIF sent as an MP4 document (an animation shown inline). */
    public boolean isNewGif() {
        TLRPC.MessageMedia media = getMedia(messageOwner);
        return media != null && media.document != null && isGifDocument(media.document);
    }

    /** The file name of the message's document ("" when it has none). */
    public String getDocumentName() {
        TLRPC.Document document = getDocument();
        return document == null ? "" : FileLoader.getDocumentFileName(document);
    }


    /** A file sent as a document (not a photo, video, voice note, song, sticker or GIF). */
    public boolean isDocument() {
        return type == TYPE_FILE;
    }


    /** Set once the message was deleted, so work still running for it drops its result. */
    public boolean deleted;

    /** The message reached the server: its send state is "sent" or it carries a server id. */
    public boolean isSent() {
        return messageOwner != null && (messageOwner.send_state == 0 || messageOwner.id > 0);
    }

    /** Vanishing media (shown once, with a self-destruct timer). */
    public boolean isSecretMedia() {
        return isSecretMedia(messageOwner);
    }

    /** The text or media was changed after sending (and the change is not hidden). */
    public boolean isEdited() {
        return messageOwner != null && messageOwner.edit_date != 0 && !messageOwner.edit_hide;
    }

    /** The message's own document (a file, voice, video, sticker...), without looking into link previews. */
    public TLRPC.Document getDocumentFast() {
        TLRPC.MessageMedia media = getMedia(messageOwner);
        return media == null ? null : media.document;
    }

    /** Who the forwarded message came from (a user, or a chat as a negative id); null when it is no forward or names nobody. */
    public Long getForwardedFromId() {
        if (messageOwner == null || messageOwner.fwd_from == null || messageOwner.fwd_from.from_id == null) {
            return null;
        }
        return getPeerId(messageOwner.fwd_from.from_id);
    }

    /** A message with the message it replies to already known (null when none or not loaded). */
    public MessageObject(int accountNum, TLRPC.Message message, MessageObject replyToMessage, boolean generateLayout, boolean checkMediaExists) {
        this(accountNum, message, generateLayout, checkMediaExists);
        replyMessageObject = replyToMessage;
    }

    /** Set on the ad messages a channel shows; such messages are never translated or summarized. */
    public byte[] sponsoredId;

    public boolean isSponsored() {
        return sponsoredId != null;
    }

    /** The sizes of the message's picture: the photo's sizes, or the document's thumbnails (empty when it has neither). */
    public ArrayList<TLRPC.PhotoSize> getPhotoThumbs() {
        TLRPC.MessageMedia media = getMedia(messageOwner);
        if (media != null && media.photo != null) {
            return media.photo.sizes;
        }
        if (media != null && media.document != null) {
            return media.document.thumbs;
        }
        return new ArrayList<>();
    }

    /** The object that owns getPhotoThumbs (the photo or the document), for image locations; null when none. */
    public org.telegram.tgnet.TLObject getPhotoThumbsObject() {
        TLRPC.MessageMedia media = getMedia(messageOwner);
        if (media != null && media.photo != null) {
            return media.photo;
        }
        return media != null ? media.document : null;
    }

    /** The tiny inline preview kept in the message (a stripped size's bytes), decoded; null when there is none or it does not decode. */
    public android.graphics.drawable.BitmapDrawable getStrippedThumb() {
        for (TLRPC.PhotoSize size : getPhotoThumbs()) {
            if (size instanceof TLRPC.TL_photoStrippedSize && size.bytes != null && size.bytes.length > 0) {
                android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeByteArray(size.bytes, 0, size.bytes.length);
                return bitmap == null ? null : new android.graphics.drawable.BitmapDrawable(bitmap);
            }
        }
        return null;
    }

    /** The text whose language is detected for this message: its text or caption; null when it has none. */
    public String getLanguageDetectorContent() {
        return messageOwner != null ? messageOwner.message : null;
    }

    /**
     * The dialog that holds the message this one replies to: replies here name no other peer, so
     * it is the message's own dialog (0 for a message that replies to nothing).
     */
    public static long getReplyToDialogId(TLRPC.Message message) {
        if (message == null || message.reply_to == null) {
            return 0;
        }
        return getDialogId(message);
    }

    /** For subclasses that fill currentAccount, messageOwner and the texts themselves (ForwardMessageObject). */
    public MessageObject() {
    }

    /** The admin-log event the message was built from; 0 for a plain message. */
    public long eventId;
    /** The message shows its translation (messageOwner.translatedText, a poll's translatedPoll) instead of its own text. */
    public boolean translated;
    /** The sizes of the message's photo, or the thumbs of its document (generateThumbs). */
    public ArrayList<TLRPC.PhotoSize> photoThumbs;
    /** The link preview's description with its links (generateLinkDescription). */
    public CharSequence linkDescription;

    /** The text shown: the translation when translated and there is one, else the message's own. */
    private String shownText() {
        if (translated && messageOwner.translatedText != null && messageOwner.translatedText.text != null) {
            return messageOwner.translatedText.text;
        }
        return messageOwner.message;
    }

    /**
     * Sets messageText from the message (its translation when translated). The user and chat maps
     * the senders could be looked up in are not needed: a message here carries its text itself.
     */
    public void updateMessageText(java.util.AbstractMap<Long, TLRPC.User> users, java.util.AbstractMap<Long, TLRPC.Chat> chats,
                                  androidx.collection.LongSparseArray<TLRPC.User> sUsers, androidx.collection.LongSparseArray<TLRPC.Chat> sChats) {
        if (messageOwner == null) {
            messageText = "";
            return;
        }
        isRestrictedMessage = messageOwner.restriction_reason != null && !messageOwner.restriction_reason.isEmpty();
        String text = shownText();
        TLRPC.MessageMedia media = getMedia(messageOwner);
        if (media instanceof TLRPC.TL_messageMediaPoll && ((TLRPC.TL_messageMediaPoll) media).poll != null) {
            messageText = pollText(((TLRPC.TL_messageMediaPoll) media).poll);
        } else if (messageOwner.action instanceof TLRPC.TL_messageActionPhoneCall) {
            int duration = ((TLRPC.TL_messageActionPhoneCall) messageOwner.action).duration;
            messageText = phoneCallKind(messageOwner) + (duration > 0 ? String.format(Locale.US, " (%d:%02d)", duration / 60, duration % 60) : "");
        } else if (createdText(messageOwner.action) != null) {
            messageText = createdText(messageOwner.action);
        } else {
            messageText = text == null ? "" : text;
        }
    }

    /** Sets caption, for a message with media, from its text (its translation when translated) with its entities. */
    public void generateCaption() {
        caption = null;
        TLRPC.MessageMedia media = getMedia(messageOwner);
        if (isRestrictedMessage || media == null || media instanceof TLRPC.TL_messageMediaEmpty || media instanceof TLRPC.TL_messageMediaWebPage) {
            return;
        }
        String text = shownText();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        android.text.SpannableStringBuilder builder = new android.text.SpannableStringBuilder(text);
        addEntitiesToText(builder, true, false);
        caption = builder;
    }

    /** Fills photoThumbs from the message's photo sizes or its document's thumbs (the link preview's photo for a link). */
    public void generateThumbs(boolean update) {
        TLRPC.MessageMedia media = getMedia(messageOwner);
        ArrayList<TLRPC.PhotoSize> sizes = null;
        if (media != null) {
            if (media.photo != null) {
                sizes = media.photo.sizes;
            } else if (media.document != null) {
                sizes = media.document.thumbs;
            } else if (media.webpage != null && media.webpage.photo != null) {
                sizes = media.webpage.photo.sizes;
            }
        }
        if (sizes == null || sizes.isEmpty()) {
            if (!update) {
                photoThumbs = null;
            }
            return;
        }
        photoThumbs = new ArrayList<>(sizes);
    }

    /** Sets linkDescription from the link preview's description, its web links made clickable. */
    public void generateLinkDescription() {
        TLRPC.MessageMedia media = getMedia(messageOwner);
        linkDescription = null;
        if (media instanceof TLRPC.TL_messageMediaWebPage && media.webpage != null && !TextUtils.isEmpty(media.webpage.description)) {
            android.text.SpannableStringBuilder description = new android.text.SpannableStringBuilder(media.webpage.description);
            addLinks(isOutOwner(), description, false, true);
            linkDescription = description;
        }
    }

    private static final java.util.regex.Pattern LOGIN_CODE = java.util.regex.Pattern.compile("\\b\\d{5,6}\\b");

    /** Hides the login code in a message from the service account (777000) under a spoiler entity. */
    public void spoilLoginCode() {
        if (messageOwner == null || messageOwner.message == null || getDialogId(messageOwner) != 777000 || messageOwner.out) {
            return;
        }
        java.util.regex.Matcher matcher = LOGIN_CODE.matcher(messageOwner.message);
        if (!matcher.find()) {
            return;
        }
        for (TLRPC.MessageEntity entity : messageOwner.entities) {
            if (entity instanceof TLRPC.TL_messageEntitySpoiler && entity.offset <= matcher.start() && entity.offset + entity.length >= matcher.end()) {
                return;
            }
        }
        TLRPC.TL_messageEntitySpoiler spoiler = new TLRPC.TL_messageEntitySpoiler();
        spoiler.offset = matcher.start();
        spoiler.length = matcher.end() - matcher.start();
        messageOwner.entities.add(spoiler);
    }

    /** True when some URLSpan already covers part of start..end. */
    private static boolean hasUrlSpan(android.text.Spannable text, int start, int end) {
        return text.getSpans(start, end, android.text.style.URLSpan.class).length > 0;
    }

    private static final java.util.regex.Pattern BOT_COMMAND = java.util.regex.Pattern.compile("(?<=^|\\s)/[a-zA-Z0-9_]{1,32}(@[a-zA-Z0-9_]{1,32})?");

    /**
     * Makes the web addresses in text (and, with botCommands, its /commands) clickable URLSpans;
     * with check, parts already covered by a link are left alone. Text that can't hold spans is left as it is.
     */
    public static void addLinks(boolean isOut, CharSequence text, boolean botCommands, boolean check) {
        if (!(text instanceof android.text.Spannable)) {
            return;
        }
        android.text.Spannable spannable = (android.text.Spannable) text;
        java.util.regex.Matcher matcher = android.util.Patterns.WEB_URL.matcher(spannable);
        while (matcher.find()) {
            if (check && hasUrlSpan(spannable, matcher.start(), matcher.end())) {
                continue;
            }
            String url = matcher.group();
            if (!url.contains("://")) {
                url = "http://" + url;
            }
            spannable.setSpan(new android.text.style.URLSpan(url), matcher.start(), matcher.end(), android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (botCommands) {
            matcher = BOT_COMMAND.matcher(spannable);
            while (matcher.find()) {
                if (!hasUrlSpan(spannable, matcher.start(), matcher.end())) {
                    spannable.setSpan(new android.text.style.URLSpan(matcher.group()), matcher.start(), matcher.end(), android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    private static final java.util.regex.Pattern TIMESTAMP = java.util.regex.Pattern.compile("(?<![\\d:])(?:(\\d{1,2}):)?(\\d{1,2}):(\\d{2})(?![\\d:])");

    /**
     * Makes the timestamps (m:ss or h:mm:ss) in text that lie within duration seconds into links
     * that seek the replied media: "video?SECONDS" for patternType 3, "audio?SECONDS" for 4.
     */
    public static void addUrlsByPattern(boolean isOut, CharSequence text, boolean botCommands, int patternType, int duration, boolean check) {
        if (!(text instanceof android.text.Spannable) || patternType != 3 && patternType != 4) {
            return;
        }
        android.text.Spannable spannable = (android.text.Spannable) text;
        java.util.regex.Matcher matcher = TIMESTAMP.matcher(spannable);
        while (matcher.find()) {
            int minutes = Integer.parseInt(matcher.group(2));
            int seconds = Integer.parseInt(matcher.group(3));
            if (seconds >= 60 || matcher.group(1) != null && minutes >= 60) {
                continue;
            }
            int total = (matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) * 3600 : 0) + minutes * 60 + seconds;
            if (total > duration || check && hasUrlSpan(spannable, matcher.start(), matcher.end())) {
                continue;
            }
            String url = (patternType == 3 ? "video?" : "audio?") + total;
            spannable.setSpan(new android.text.style.URLSpan(url), matcher.start(), matcher.end(), android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /** A link preview of a YouTube video. */
    public boolean isYouTubeVideo() {
        TLRPC.MessageMedia media = getMedia(messageOwner);
        if (!(media instanceof TLRPC.TL_messageMediaWebPage) || media.webpage == null) {
            return false;
        }
        TLRPC.WebPage page = media.webpage;
        return !TextUtils.isEmpty(page.embed_url) && "YouTube".equalsIgnoreCase(page.site_name);
    }

    /** Adds the message's entities (its translation's when translated) to text as spans. */
    public boolean addEntitiesToText(CharSequence text, boolean photoViewer, boolean useManualParse) {
        return addEntitiesToText(text, null, photoViewer, useManualParse);
    }

    /** Adds entities (the message's own, or its translation's when translated, for null) to text as spans. */
    public boolean addEntitiesToText(CharSequence text, ArrayList<TLRPC.MessageEntity> entities, boolean photoViewer, boolean useManualParse) {
        if (entities == null && messageOwner != null) {
            entities = translated && messageOwner.translatedText != null ? messageOwner.translatedText.entities : messageOwner.entities;
        }
        return addEntitiesToText(text, entities, isOutOwner(), true, photoViewer, useManualParse);
    }

    /**
     * updateTranslation's mode: with this bit the other bits of mode replace the message's
     * translateFlag (the marks the translators keep on it); without it translateFlag stays.
     */
    public static final int TRANSLATABLE_OP_SET = 1 << 30;

    /** The translators' marks on this message, as last set through updateTranslation. */
    public int translateFlag;

    /** The language of the translation the message shows (messageOwner.translatedToLanguage); null while it shows its original. */
    public String language;

    /**
     * Shows the translation when the message has one (messageOwner.translatedText or translatedPoll), else the
     * original: messageText and caption are made again. false when nothing changed, unless force;
     * mode may set translateFlag (TRANSLATABLE_OP_SET). A timeline message shows its translation
     * only while its flags say the timeline translated it and the user did not ask for the original.
     */
    public boolean updateTranslation(boolean force, int mode) {
        if ((mode & TRANSLATABLE_OP_SET) != 0) {
            translateFlag = mode & ~TRANSLATABLE_OP_SET;
        }
        boolean next = messageOwner != null && (messageOwner.translatedText != null || messageOwner.translatedPoll != null)
                && (!isFlag(translateFlag, TRANSLATABLE_TIMELINE_DEFAULT_FLAG)
                || isFlag(translateFlag, TRANSLATABLE_TIMELINE_FLAG) && !isFlag(translateFlag, UNTRANSLATABLE_FLAG));
        String nextLanguage = next ? messageOwner.translatedToLanguage : null;
        if (next == translated && android.text.TextUtils.equals(nextLanguage, language) && !force) {
            return false;
        }
        translated = next;
        language = nextLanguage;
        updateMessageText(null, null, null, null);
        generateCaption();
        return true;
    }

    /** A sticker or an emoji-only message. */
    public boolean isAnyKindOfSticker() {
        return type == TYPE_STICKER || type == TYPE_EMOJIS;
    }

    /** A message forwarded from a saved copy whose source is a supergroup. */
    public boolean isSavedFromMegagroup() {
        if (messageOwner == null || messageOwner.fwd_from == null || messageOwner.fwd_from.saved_from_peer == null
                || messageOwner.fwd_from.saved_from_peer.channel_id == 0) {
            return false;
        }
        TLRPC.Chat chat = MessagesController.getInstance(currentAccount).getChat(messageOwner.fwd_from.saved_from_peer.channel_id);
        return chat != null && chat.megagroup;
    }

    /** The id of the channel the message was posted in; 0 outside channels. */
    public long getChannelId() {
        return messageOwner != null && messageOwner.peer_id != null ? messageOwner.peer_id.channel_id : 0;
    }

    /**
     * The text as a Spannable with its emoji drawn: custom emoji entities keep their fallback
     * emoji characters (the animated stickers they name are not drawn here), which then go through
     * Emoji.replaceEmoji like any other emoji.
     */
    public static android.text.Spannable replaceAnimatedEmoji(CharSequence text, ArrayList<TLRPC.MessageEntity> entities, android.graphics.Paint.FontMetricsInt fontMetricsInt) {
        CharSequence replaced = Emoji.replaceEmoji(text == null ? "" : text, fontMetricsInt, false);
        return replaced instanceof android.text.Spannable ? (android.text.Spannable) replaced : new android.text.SpannableString(replaced);
    }

    /** The link of the playlist or disk entry this message was loaded for (set by the music sync). */
    public String openLink;

    /** A giveaway announcement or the message with its winners. */
    public boolean isGiveawayOrGiveawayResults() {
        TLRPC.MessageMedia media = getMedia(messageOwner);
        return media instanceof TLRPC.TL_messageMediaGiveaway || media instanceof TLRPC.TL_messageMediaGiveawayResults;
    }

    /** Set when the message was removed with the dust-away effect; such a message is gone like a deleted one. */
    public boolean deletedByThanos;

    /** Whether the voice message's transcription is shown under it. */
    public boolean isVoiceTranscriptionOpen() {
        return messageOwner != null && messageOwner.voiceTranscriptionOpen;
    }

    /** Whether a translation of the message is stored (whether or not it is shown). */
    public boolean isTranslated() {
        return messageOwner != null && (messageOwner.translatedText != null || messageOwner.translatedPoll != null) && messageOwner.translatedToLanguage != null;
    }

    /**
     * The cover art of a music message for lists that show it: the local file of the photo on the
     * track's link preview (a small size when small), or null when the track carries none or it is
     * not loaded yet; callers then fall back to their own image.
     */
    public String getArtworkUrl(boolean small) {
        if (!isMusic() || messageOwner == null || messageOwner.media == null || messageOwner.media.webpage == null
                || messageOwner.media.webpage.photo == null) {
            return null;
        }
        TLRPC.PhotoSize size = FileLoader.getClosestPhotoSizeWithSize(messageOwner.media.webpage.photo.sizes, small ? 90 : 600);
        if (size == null) {
            return null;
        }
        java.io.File file = FileLoader.getInstance(currentAccount).getPathToAttach(size, true);
        return file != null && file.exists() ? file.getAbsolutePath() : null;
    }

    /**
     * Takes over the translation that another copy of this message holds (one loaded from storage
     * or the one in the chat's list): languages, translated text, transcription, summary and their
     * translations, the rich message's and the link preview's translations and the flag bits. What
     * the reader has opened (summary, transcription) stays as this copy has it.
     */
    public void syncTranslateResult(TLRPC.Message from) {
        if (from == null || messageOwner == null || from == messageOwner) {
            return;
        }
        messageOwner.originalLanguage = from.originalLanguage;
        messageOwner.translatedToLanguage = from.translatedToLanguage;
        messageOwner.translatedText = from.translatedText;
        messageOwner.translatedPoll = from.translatedPoll;
        messageOwner.translatedVoiceTranscription = from.translatedVoiceTranscription;
        messageOwner.summaryText = from.summaryText;
        messageOwner.summary_from_language = from.summary_from_language;
        messageOwner.translatedSummaryText = from.translatedSummaryText;
        messageOwner.translatedSummaryLanguage = from.translatedSummaryLanguage;
        messageOwner.translatedRichMessage = from.translatedRichMessage;
        messageOwner.messageTranslateContent = from.messageTranslateContent;
        messageOwner.translatedTextFlag = from.translatedTextFlag;
    }

    public void syncTranslateResult(MessageObject from) {
        if (from != null) {
            syncTranslateResult(from.messageOwner);
        }
    }

    /** The advertiser's picture of a sponsored message (null when the ad has none); its avatar shows it. */
    public TLRPC.Photo sponsoredPhoto;

    /**
     * Shows the translation the message now holds (for example after syncTranslateResult copied
     * it from another copy of the message); false when nothing changed.
     */
    public boolean updateTranslation() {
        return updateTranslation(false, 0);
    }

    /** Whether the message is a poll. */
    public boolean isPoll() {
        return messageOwner != null && messageOwner.media instanceof TLRPC.TL_messageMediaPoll;
    }

    /** The text of the voice message's transcription, null while there is none. */
    public String getVoiceTranscription() {
        return messageOwner != null ? messageOwner.voiceTranscription : null;
    }

    /** A document that PhotoViewer can show itself: a picture (not a sticker) or a video file. */
    public boolean canPreviewDocument() {
        TLRPC.Document document = getDocument();
        if (document == null || isSticker() || isRoundVideo()) {
            return false;
        }
        String mime = mime(document);
        return mime.equals("image/jpeg") || mime.equals("image/png") || mime.equals("image/webp") || mime.equals("image/gif") || mime.startsWith("video/");
    }

    /** A message whose media carries paid extended media (an invoice that unlocks photos or videos). */
    public boolean hasExtendedMedia() {
        TLRPC.MessageMedia media = getMedia(messageOwner);
        return media != null && media.extended_media != null && !media.extended_media.isEmpty();
    }

    /** The MIME type of the message's file: its document's type, image/jpeg for a photo, else "". */
    public String getMimeType() {
        TLRPC.Document document = getDocument();
        if (document != null && document.mime_type != null) {
            return document.mime_type;
        }
        return isPhoto() ? "image/jpeg" : "";
    }

    /** updateTranslation's mode that leaves translateFlag as it is. */
    public static final int TRANSLATABLE_OP_NO = 0;
    /** translateFlag: the message is shown in the timeline, in its original text until translated there. */
    public static final int TRANSLATABLE_TIMELINE_DEFAULT_FLAG = 1;
    /** translateFlag: the timeline shows the message's translation. */
    public static final int TRANSLATABLE_TIMELINE_FLAG = 1 << 1;
    /** translateFlag: a new translation result arrived; the row draws it again. */
    public static final int TRANSLATABLE_REFRESH_FLAG = 1 << 2;
    /** translateFlag: the user asked for the original; scrolling does not translate it again. */
    public static final int UNTRANSLATABLE_FLAG = 1 << 3;

    /** Whether flags holds every bit of flag. */
    public static boolean isFlag(int flags, int flag) {
        return (flags & flag) == flag;
    }

    /** A message waiting in the dialog's scheduled list (not sent yet). */
    public boolean scheduled;

    /** Sent by a user (its sender peer is a user), not by a chat or channel. */
    public boolean isFromUser() {
        return messageOwner != null && messageOwner.from_id instanceof TLRPC.TL_peerUser;
    }

    /** A live location, which updates itself rather than being edited by hand. */
    public boolean isLiveLocation() {
        return messageOwner != null && getMedia(messageOwner) instanceof TLRPC.TL_messageMediaGeoLive;
    }

    /** Whether an edit of this message is being sent right now (see editingMessage). */
    public boolean isEditing() {
        return editingMessage;
    }

    /** Set while an edit of this message is on its way to the server. */
    public boolean editingMessage;

    /** A shared contact's details from its vCard, shown instead of its phone number when set. */
    public CharSequence vCardData;

    /** Whether the message is a poll whose voters are shown to everyone. */
    public boolean isPublicPoll() {
        if (!isPoll()) {
            return false;
        }
        TLRPC.Poll poll = ((TLRPC.TL_messageMediaPoll) messageOwner.media).poll;
        return poll != null && poll.public_voters;
    }

    /** Whether the message is an invoice (a payment request). */
    public boolean isInvoice() {
        return messageOwner != null && messageOwner.media instanceof TLRPC.TL_messageMediaInvoice;
    }

    /** The voice note's packed 5-bit waveform from its audio attribute, or null when it has none. */
    public byte[] getWaveform() {
        TLRPC.Document document = getDocument();
        if (document == null || document.attributes == null) {
            return null;
        }
        for (TLRPC.DocumentAttribute attribute : document.attributes) {
            if (attribute instanceof TLRPC.TL_documentAttributeAudio) {
                return attribute.waveform == null || attribute.waveform.length == 0 ? null : attribute.waveform;
            }
        }
        return null;
    }

    /** The album this message belongs to (its grouped_id), 0 when it was sent alone. */
    public long getGroupId() {
        return messageOwner != null ? messageOwner.grouped_id : 0;
    }

    /** Whether the file this device sent the message from is still at its local path. */
    public boolean getAttachPathExists() {
        return messageOwner != null && messageOwner.attachPath != null && !messageOwner.attachPath.isEmpty()
                && new java.io.File(messageOwner.attachPath).exists();
    }

    /** Whether the message's document is downloaded (in the documents or the cache folder). */
    public boolean getMediaExists() {
        TLRPC.Document document = getDocument();
        if (document == null) {
            return false;
        }
        FileLoader loader = FileLoader.getInstance(currentAccount);
        return loader.getPathToAttach(document, false).exists() || loader.getPathToAttach(document, true).exists();
    }

    /** Whether the message belongs to an album (several media sent as one group). */
    public boolean hasValidGroupId() {
        return messageOwner != null && messageOwner.grouped_id != 0;
    }

    /** Whether sending the message failed (a local message marked with the error state). */
    public boolean isSendError() {
        return messageOwner != null && messageOwner.send_state == 2 && messageOwner.id < 0;
    }

    /** Whether the video can play while it downloads: a video document that is not a GIF. */
    public boolean canStreamVideo() {
        TLRPC.Document document = getDocument();
        return document != null && isVideoDocument(document) && !isGifDocument(document);
    }

    /** A GIF counts as an animation only outside an album; in an album it is shown like a video. */
    public static boolean isGifDocument(TLRPC.Document document, boolean hasGroup) {
        return !hasGroup && isGifDocument(document);
    }

    /** The cut of a video that is still being sent (null once sent or when nothing is cut). */
    public VideoEditedInfo videoEditedInfo;

    /** The animated thumbnail a document carries (its first video size), null when it has none. */
    public static TLRPC.VideoSize getDocumentVideoThumb(TLRPC.Document document) {
        if (document == null || document.video_thumbs == null || document.video_thumbs.isEmpty()) {
            return null;
        }
        return document.video_thumbs.get(0);
    }

    /** The map preview location last asked for and the one last shown, so a new preview can fade in over the old. */
    public Object lastGeoWebFileSet;
    public Object lastGeoWebFileLoaded;

    /** The same, with custom emoji of the entities kept as text when onlyFullyLoaded is set (they have no images here). */
    public static android.text.Spannable replaceAnimatedEmoji(CharSequence text, ArrayList<TLRPC.MessageEntity> entities, android.graphics.Paint.FontMetricsInt fontMetricsInt, boolean onlyFullyLoaded) {
        return replaceAnimatedEmoji(text, entities, fontMetricsInt);
    }

    /** Drawing state a card keeps on the message while it shows it (texts measured once, ...). */
    public Object tag;

    /** A number that tells message objects apart even where ids repeat (local copies, several dialogs). */
    public int stableId = ++lastStableId;
    private static int lastStableId;

    public boolean isDice() {
        return getMedia(messageOwner) instanceof TLRPC.TL_messageMediaDice;
    }

    /** The dice's emoji, null for other messages. */
    public String getDiceEmoji() {
        TLRPC.MessageMedia media = getMedia(messageOwner);
        return media instanceof TLRPC.TL_messageMediaDice ? ((TLRPC.TL_messageMediaDice) media).emoticon : null;
    }

    /** The value the dice landed on; -1 for other messages. */
    public int getDiceValue() {
        TLRPC.MessageMedia media = getMedia(messageOwner);
        return media instanceof TLRPC.TL_messageMediaDice ? ((TLRPC.TL_messageMediaDice) media).value : -1;
    }

    /**
     * A text made of one emoji that is shown as a big animated emoji: its sticker document once
     * known, else the custom emoji's document id (to be loaded), and the skin colour modifier it had.
     */
    public TLRPC.Document emojiAnimatedSticker;
    public Long emojiAnimatedStickerId;
    public String emojiAnimatedStickerColor = "";

    public boolean isAnimatedEmoji() {
        return emojiAnimatedSticker != null || emojiAnimatedStickerId != null;
    }

    /** An animated emoji whose document is a custom emoji (not a plain emoji's sticker). */
    public boolean isAnimatedAnimatedEmoji() {
        return isAnimatedEmoji() && isAnimatedEmoji(emojiAnimatedSticker);
    }

    /** Whether the document is a custom emoji. */
    public static boolean isAnimatedEmoji(TLRPC.Document document) {
        return findAttribute(document, TLRPC.TL_documentAttributeCustomEmoji.class) != null;
    }

    /** Whether the custom emoji is drawn in the colour of the text around it. */
    public static boolean isTextColorEmoji(TLRPC.Document document) {
        TLRPC.TL_documentAttributeCustomEmoji attribute = findAttribute(document, TLRPC.TL_documentAttributeCustomEmoji.class);
        return attribute != null && attribute.text_color;
    }

    /** The sticker set a sticker or custom emoji document belongs to, null when none is named. */
    public static TLRPC.InputStickerSet getInputStickerSet(TLRPC.Document document) {
        if (document == null) {
            return null;
        }
        for (TLRPC.DocumentAttribute attribute : document.attributes) {
            if (attribute.stickerset != null) {
                return attribute.stickerset;
            }
        }
        return null;
    }

    private static <T extends TLRPC.DocumentAttribute> T findAttribute(TLRPC.Document document, Class<T> type) {
        if (document != null) {
            for (TLRPC.DocumentAttribute attribute : document.attributes) {
                if (type.isInstance(attribute)) {
                    return type.cast(attribute);
                }
            }
        }
        return null;
    }

    /** Takes the animated emoji's document from the message's custom emoji entity once the id is known. */
    public void loadAnimatedEmojiDocument() {
        if (emojiAnimatedSticker != null || emojiAnimatedStickerId == null || messageOwner == null || messageOwner.entities == null) {
            return;
        }
        for (TLRPC.MessageEntity entity : messageOwner.entities) {
            if (entity instanceof TLRPC.TL_messageEntityCustomEmoji && ((TLRPC.TL_messageEntityCustomEmoji) entity).document != null
                    && ((TLRPC.TL_messageEntityCustomEmoji) entity).document.id == emojiAnimatedStickerId) {
                emojiAnimatedSticker = ((TLRPC.TL_messageEntityCustomEmoji) entity).document;
                return;
            }
        }
    }

    /** The sticker's outline shown while the sticker loads (null when the document has none). */
    public SvgHelper.SvgDrawable pathThumb;

    /** Set when the user cancelled this media's download, so it is not started again by itself. */
    public boolean loadingCancelled;

    /** Whether the media is downloaded automatically on the current network. */
    public boolean canAutoDownload() {
        return DownloadController.getInstance(currentAccount).canDownloadMedia(this);
    }

    public static boolean isVideoMessage(TLRPC.Message message) {
        TLRPC.MessageMedia media = getMedia(message);
        return media != null && media.document != null && isVideoDocument(media.document);
    }

    /** The size of the message's file: the document, or the largest photo size. */
    public static long getMessageSize(TLRPC.Message message) {
        TLRPC.MessageMedia media = getMedia(message);
        if (media == null) {
            return 0;
        }
        if (media.document != null) {
            return media.document.size;
        }
        long size = 0;
        if (media.photo != null) {
            for (TLRPC.PhotoSize photoSize : media.photo.sizes) {
                size = Math.max(size, photoSize.size);
            }
        }
        return size;
    }

    /** The text laid out for a message cell at the font size of its time (made by the cell). */
    public android.text.StaticLayout textLayout;

    /** Drops the laid-out text, so the next measure lays it out again (after a font size change). */
    public void resetLayout() {
        textLayout = null;
    }

    /** Set on the date separators a chat list puts between days (not a message of the chat). */
    public boolean isDateObject;

    /** A title for the message's file: a song's title, else the document's file name, else the message's text. */
    public String getFileTitle() {
        if (isMusic()) {
            String title = getMusicTitle();
            if (title != null && !title.isEmpty()) {
                return title;
            }
        }
        String name = getDocumentName();
        if (name != null && !name.isEmpty()) {
            return name;
        }
        return messageText == null ? "" : messageText.toString();
    }

    /** The sender's name: the user's full name, or the chat's title for a post sent as the chat ("" when unknown). */
    public CharSequence getFromName() {
        long fromId = getFromChatId();
        MessagesController controller = MessagesController.getInstance(currentAccount);
        if (fromId > 0) {
            TLRPC.User user = controller.getUser(fromId);
            return user == null ? "" : UserObject.getUserName(user);
        }
        TLRPC.Chat chat = controller.getChat(fromId != 0 ? -fromId : getChatId());
        return chat == null || chat.title == null ? "" : chat.title;
    }

    /** A to-do list message (its media is a to-do list). */
    public boolean isTodo() {
        return messageOwner != null && messageOwner.media instanceof TLRPC.TL_messageMediaToDo;
    }

    /** Where a sent message's bubble flies in from (the composer's text position); sends here carry none. */
    public static class SendAnimationData {
    }

    /** A poll as text: its question, then each option on a line of its own. */
    private static String pollText(TLRPC.Poll poll) {
        StringBuilder text = new StringBuilder(poll.question == null || poll.question.text == null ? "" : poll.question.text);
        for (TLRPC.PollAnswer answer : poll.answers) {
            text.append("\n\u25CB ").append(answer.text == null ? "" : answer.text.text);
        }
        return text.toString();
    }

    /** The cover photo chosen for this video message (its media's video_cover); null when it has none. */
    public TLRPC.Photo getVideoCover() {
        TLRPC.MessageMedia media = getMedia(messageOwner);
        return media != null ? media.video_cover : null;
    }

    /** The message's media file is on the disk (FileLoader.checkMediaExistance). */
    public boolean mediaExists;
    /** The file the message was sent from (messageOwner.attachPath) is still on the disk. */
    public boolean attachPathExists;

    /**
     * For a page of messages that came with their users and chats (a search or history reply): the
     * caller puts those into the MessagesController first, where this message looks its peers up.
     */
    public MessageObject(int accountNum, TLRPC.Message message, androidx.collection.LongSparseArray<TLRPC.User> users, androidx.collection.LongSparseArray<TLRPC.Chat> chats, boolean generateLayout, boolean checkMediaExists) {
        this(accountNum, message, generateLayout, checkMediaExists);
    }

    /**
     * Takes a poll's new state when this message shows the poll pollId: the poll (when not null: its
     * options changed, and so the text) and its results. Whether it did.
     */
    public boolean applyPollUpdate(long pollId, TLRPC.Poll poll, TLRPC.PollResults results) {
        if (!isPoll() || ((TLRPC.TL_messageMediaPoll) messageOwner.media).poll == null || ((TLRPC.TL_messageMediaPoll) messageOwner.media).poll.id != pollId) {
            return false;
        }
        TLRPC.TL_messageMediaPoll media = (TLRPC.TL_messageMediaPoll) messageOwner.media;
        if (poll != null) {
            media.poll = poll;
            messageText = pollText(poll);
            textLayout = null;
        }
        if (results != null) {
            media.results = results;
        }
        return true;
    }

    /** What a call's service message tells of the call: "Outgoing call", "Incoming call" or, unanswered, "Missed call". */
    public static String phoneCallKind(TLRPC.Message m) {
        TLRPC.TL_messageActionPhoneCall call = (TLRPC.TL_messageActionPhoneCall) m.action;
        if (m.out) {
            return LocaleController.getString("CallMessageOutgoing", R.string.CallMessageOutgoing);
        } else if (call.reason instanceof TLRPC.TL_phoneCallDiscardReasonMissed || call.duration == 0) {
            return LocaleController.getString("CallMessageIncomingMissed", R.string.CallMessageIncomingMissed);
        }
        return LocaleController.getString("CallMessageIncoming", R.string.CallMessageIncoming);
    }

    /** What a service message that creates a group, a channel or a forum topic tells; null for other actions. */
    public static String createdText(TLRPC.MessageAction action) {
        if (action instanceof TLRPC.TL_messageActionChatCreate) {
            return LocaleController.formatString("ActionCreateGroup", R.string.ActionCreateGroup, action.title);
        } else if (action instanceof TLRPC.TL_messageActionChannelCreate) {
            return LocaleController.getString("ActionCreateChannel", R.string.ActionCreateChannel);
        } else if (action instanceof TLRPC.TL_messageActionTopicCreate) {
            return LocaleController.formatString("ActionCreateTopic", R.string.ActionCreateTopic, action.title);
        }
        return null;
    }

    /** Set when the message's cell must be bound again though the message is the same (a block changed its height). */
    public boolean forceUpdate;

    /** Whether the message shows in a chat's compact mode; the build's chats have none (ResourcesProviderDefaults). */
    public boolean isCompactMode() {
        return false;
    }
}
