package org.telegram.tgnet;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The messenger's TL types: the objects the client and the server exchange. An abstract class is
 * a TL type; its TL_ subclasses are the type's constructors. Fields carry the TL field names.
 */
@SuppressWarnings("unused")
public class TLRPC {
    public static final int MESSAGE_FLAG_HAS_VIEWS = 0x00000400;
    public static final int MESSAGE_FLAG_EDITED = 0x00008000;
    public static final int MESSAGE_FLAG_HAS_MEDIA = 0x00000200;
    public static final int MESSAGE_FLAG_HAS_FROM_ID = 0x00000100;

    /** The bare vector, as TLRPC.Vector. */
    public static class Vector extends org.telegram.tgnet.Vector {
    }

    public static abstract class User extends TLObject {
        public long id;
        public String first_name;
        public String last_name;
        public String username;
        public long access_hash;
        public String phone;
        public UserProfilePhoto photo;
        public UserStatus status;
        public int flags;
        public int flags2;
        public boolean self;
        public boolean contact;
        public boolean mutual_contact;
        public boolean deleted;
        public boolean bot;
        public boolean verified;
        public boolean restricted;
        public boolean min;
        public boolean fake;
        public boolean premium;
        public boolean support;
        public String lang_code;
        public EmojiStatus emoji_status;
        /** A bot whose chat shows as a forum of topics, and whether its users may create and edit those topics. */
        public boolean bot_forum_view;
        public boolean bot_forum_can_manage_topics;
        /** A bot with inline mode: the hint its "@username query" shows; null for no inline mode. */
        public String bot_inline_placeholder;
    }

    public static abstract class Chat extends TLObject {
        public long id;
        public String title;
        public String username;
        public long access_hash;
        public int date;
        public int version;
        public int flags;
        public int flags2;
        public int participants_count;
        public ChatPhoto photo;
        public boolean creator;
        public boolean left;
        public boolean kicked;
        public boolean deactivated;
        public boolean broadcast;
        public boolean megagroup;
        public boolean verified;
        public boolean restricted;
        public boolean min;
        public boolean fake;
        public boolean forum;
        public boolean gigagroup;
        public boolean noforwards;
        public boolean signatures;
        public ChatAdminRights admin_rights;
        public ChatBannedRights banned_rights;
        public ChatBannedRights default_banned_rights;
        public InputChannel migrated_to;
        public long linked_monoforum_id;
        public boolean autotranslation;

        /** As TLdeserialize; allowStrippedThumb is accepted for callers that pass it (the stored photo keeps its stripped thumb). */
        public static Chat TLdeserialize(InputSerializedData stream, int constructor, boolean exception, boolean allowStrippedThumb) {
            return TLdeserialize(stream, constructor, exception);
        }

        public static Chat TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            return TLdeserializeByConstructor(Chat.class, stream, constructor, exception);
        }

        /** A channel's direct-messages chat (linked_monoforum_id names the channel), whose topics are the peers who wrote. */
        public boolean monoforum;
    }

    public static class TL_error extends TLObject {
        public int code;
        public String text;
    }

    public static class TL_textWithEntities extends TLObject {
        public String text = "";
        public ArrayList<MessageEntity> entities = new ArrayList<>();
        public String type;
        public int messageId;

        public static TL_textWithEntities TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            return TLdeserializeByConstructor(TL_textWithEntities.class, stream, constructor, exception);
        }
    }

    public static class MessageEntity extends TLObject {
        public int offset;
        public int length;
        public String url;
        public String language;
        public long document_id;
        public long user_id;
        public boolean collapsed;
    }

    public static abstract class Message extends TLObject {
        public int id;
        public Peer from_id;
        public Peer peer_id;
        public Peer saved_peer_id;
        public int date;
        public int edit_date;
        public String message;
        public MessageMedia media;
        public ArrayList<MessageEntity> entities = new ArrayList<>();
        public int flags;
        public int flags2;
        public boolean out;
        public boolean unread;
        public boolean mentioned;
        public boolean silent;
        public boolean post;
        public boolean legacy;
        public boolean edit_hide;
        public boolean pinned;
        public boolean noforwards;
        public MessageFwdHeader fwd_from;
        public MessageReplyHeader reply_to;
        public ReplyMarkup reply_markup;
        public int views;
        public int forwards;
        public MessageReplies replies;
        public MessageAction action;
        public long via_bot_id;
        public long grouped_id;
        public long dialog_id;
        public long random_id;
        public int send_state;
        public int ttl;
        public String attachPath = "";
        public HashMap<String, String> params;
        public boolean isThreadMessage;
        public int reply_to_msg_id;
        public org.telegram.tgnet.tl.TL_iv.RichMessage rich_message;
        public boolean summarizedOpen;
        public int translatedTextFlag;
        public ArrayList<TL_restrictionReason> restriction_reason = new ArrayList<>();
        public String summary_from_language;
        public TL_messageReactions reactions;
        public String via_bot_name;
        public boolean invert_media;

        public boolean media_unread;
        public static Message TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            return TLdeserializeByConstructor(Message.class, stream, constructor, exception);
        }
        /** The text of a voice message, once transcribed; final when the recognizer is done. */
        public String voiceTranscription;
        public boolean voiceTranscriptionFinal;
        /** The transcription is shown under the voice message. */
        public boolean voiceTranscriptionOpen;
        public long voiceTranscriptionId;
        /** Translation kept with the message (local only, never sent): the detected language ("und" when unknown), the target, the translated text and transcription, the summary and its translation, and the translated link preview. */
        public String originalLanguage;
        public String translatedToLanguage;
        public TL_textWithEntities translatedText;
        public TL_textWithEntities translatedVoiceTranscription;
        public TL_textWithEntities summaryText;
        public TL_textWithEntities translatedSummaryText;
        public String translatedSummaryLanguage;
        public app.translate2.WebPageInfo messageTranslateContent;
        /** The rich message's translation (local only), next to translatedToLanguage. */
        public org.telegram.tgnet.tl.TL_iv.RichMessage translatedRichMessage;
        /** The message this one replies to, when it was loaded with it (local only). */
        public Message replyMessage;
        /** Sticker check state (local only): 1 unchecked, 0 verified, 2 failed. */
        public int stickerVerified = 1;
        /** When a self-destructing message is removed, in seconds (local only; 0 when not set). */
        public int destroyTime;

        /**
         * Reads the local attach path that the message store keeps after the message's own bytes
         * of a message the account's user sent (clientUserId); other messages have none.
         */
        public void readAttachPath(InputSerializedData stream, long clientUserId) {
            boolean own = out || from_id != null && from_id.user_id != 0 && from_id.user_id == clientUserId;
            if (own && stream instanceof NativeByteBuffer && ((NativeByteBuffer) stream).hasRemaining()) {
                attachPath = stream.readString(false);
            }
        }

        /**
         * The translated poll (question and answers) kept with the message; its type is the
         * translation part's poll text (com.lanmerex.language.DialogsTranslateController.PollText).
         */
        public TLObject translatedPoll;
    }

    public static abstract class WebPage extends TLObject {
        public int flags;
        public long id;
        public String url;
        public String display_url;
        public int hash;
        public String type;
        public String site_name;
        public String title;
        public String description;
        public Photo photo;
        public String embed_url;
        public String embed_type;
        public int embed_width;
        public int embed_height;
        public int duration;
        public String author;
        public Document document;
        public int date;
        public ArrayList<WebPageAttribute> attributes = new ArrayList<>();
        public org.telegram.tgnet.tl.TL_iv.Page cached_page;
        public int cached_page_views;
        public boolean has_large_media;
        public Photo video_cover_photo;
        /** The page text as the viewer shows it, and the path of a locally saved copy of the page. */
        public String displayedText;
        public String archivePath;
    }

    public static class TL_messages_translateResult extends TLObject {
        public ArrayList<TL_textWithEntities> result = new ArrayList<>();
    }

    public static class TL_messages_translateText extends TLMethod<TL_messages_translateResult> {
        public int flags;
        public InputPeer peer;
        public ArrayList<Integer> id = new ArrayList<>();
        public ArrayList<TL_textWithEntities> text = new ArrayList<>();
        public String to_lang;
        /** The tone asked of the translation, carried over when a request is rebuilt. */
        public String tone;
    }

    public static abstract class Document extends TLObject {
        public long id;
        public long access_hash;
        public int date;
        public String mime_type;
        public long size;
        public ArrayList<PhotoSize> thumbs = new ArrayList<>();
        public int dc_id;
        public ArrayList<DocumentAttribute> attributes = new ArrayList<>();
        public String localPath;
        public String file_name;
        /** Short looping clips the document shows as its animated preview. */
        public ArrayList<VideoSize> video_thumbs = new ArrayList<>();
    }

    public static abstract class EncryptedChat extends TLObject {
        public int id;
        public long user_id;
        /** Seconds after which new messages of this secret chat destroy themselves (0: off). */
        public int ttl;
    }

    public static class TL_messageEntityCustomEmoji extends MessageEntity {
        public Document document;
    }

    public static class TL_messageMediaPoll extends MessageMedia {
        public Poll poll;
        /** The votes so far: each answer's count (and whether the user chose it). */
        public PollResults results;
    }

    public static abstract class UserFull extends TLObject {
        public int flags;
        public long id;
        public String about;
        public boolean blocked;
        public int common_chats_count;
        public int folder_id;
        public User user;
        public org.telegram.tgnet.tl.TL_wallet.card wallet_card;
        public ShareTheme share_theme;
        public boolean translations_disabled;
        public boolean phone_calls_available;
        public boolean phone_calls_private;
        public boolean video_calls_available;
        public org.telegram.tgnet.tl.TL_account.TL_birthday birthday;
        /** The emoticon of the chat theme the chat with this user has (null: none). */
        public String theme_emoticon;
    }

    public static abstract class messages_Messages extends TLObject {
        public ArrayList<Message> messages = new ArrayList<>();
        public ArrayList<Chat> chats = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
        public int flags;
        public int pts;
        public int count;
        public int offset_id_offset;
    }

    public static class TL_messageEntityTextUrl extends MessageEntity {
    }

    public static abstract class PhotoSize extends TLObject {
        public String type;
        public FileLocation location;
        public int w;
        public int h;
        public int size;
        public byte[] bytes;
        public ArrayList<Integer> sizes = new ArrayList<>();
    }

    public static class TL_messageEntityUrl extends MessageEntity {
    }

    public static class TL_messageEntityPre extends MessageEntity {
    }

    public static class PollAnswer extends TLObject {
        public TL_textWithEntities text = new TL_textWithEntities();
        public byte[] option;

        public static PollAnswer TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            return TLdeserializeByConstructor(PollAnswer.class, stream, constructor, exception);
        }
    }

    public static abstract class Dialog extends TLObject {
        public int flags;
        public boolean pinned;
        public Peer peer;
        public int top_message;
        public int read_inbox_max_id;
        public int read_outbox_max_id;
        public int unread_count;
        public int pts;
        public DraftMessage draft;
        public int folder_id;
        public long id;
        public int last_message_date;
    }

    public static class TL_forumTopic extends TLObject {
        public int flags;
        public int id;
        public int date;
        public String title;
        public int icon_color;
        public long icon_emoji_id;
        public Peer from_id;
        public Message topMessage;
        public int top_message;
        public int unread_count;
        public boolean pinned;
        /** A closed topic takes no new messages but from admins. */
        public boolean closed;
    }

    public static class TL_documentAttributeAudio extends DocumentAttribute {
    }

    public static abstract class InputCheckPasswordSRP extends TLObject {
    }

    public static class TL_peerUser extends Peer {
    }

    public static class TL_messageEntityMention extends MessageEntity {
    }

    public static class TL_document extends Document {
    }

    public static class TL_messages_getHistory extends TLMethod<messages_Messages> {
        public InputPeer peer;
        public int offset_id;
        public int offset_date;
        public int add_offset;
        public int limit;
        public int max_id;
        public int min_id;
        public long hash;
    }

    public static class TL_messageEntityHashtag extends MessageEntity {
    }

    public static class TL_contact extends TLObject {
        public long user_id;
        public boolean mutual;
    }

    public static abstract class ChatFull extends TLObject {
        public int flags;
        public long id;
        public String about;
        public int participants_count;
        public long linked_chat_id;
        public ShareTheme share_theme;
        public boolean translations_disabled;
        public InputGroupCall call;
        /** Whether this user may delete the whole channel (its creator). */
        public boolean can_delete_channel;
        /** The chat's permanent invite link, once known. */
        public ExportedChatInvite exported_invite;
    }

    public static class TL_wallPaper extends WallPaper {
    }

    public static abstract class InputPeer extends TLObject {
        public long user_id;
        public long chat_id;
        public long channel_id;
        public long access_hash;
    }

    public static class TL_messageMediaPhoto extends MessageMedia {
    }

    public static class TL_messageEntityMentionName extends MessageEntity {
    }

    public static class TL_messageEntityCode extends MessageEntity {
    }

    public static abstract class ShareTheme extends TLObject {
    }

    public static class TL_messages_search extends TLMethod<messages_Messages> {
        public int flags;
        public InputPeer peer;
        public String q;
        public InputPeer from_id;
        public InputPeer saved_peer_id;
        public int top_msg_id;
        public MessagesFilter filter;
        public int min_date;
        public int max_date;
        public int offset_id;
        public int add_offset;
        public int limit;
        public int max_id;
        public int min_id;
        public long hash;
    }

    public static class TL_messageMediaWebPage extends MessageMedia {
    }

    public static class TL_messageEntityPhone extends MessageEntity {
    }

    public static class TL_messageEntityEmail extends MessageEntity {
    }

    public static class TL_messageEntityCashtag extends MessageEntity {
    }

    public static class TL_messageEntityBotCommand extends MessageEntity {
    }

    public static class TL_messageEntityBankCard extends MessageEntity {
    }

    public static class TL_inputMessageEntityMentionName extends MessageEntity {
    }

    public static class TL_messageEntitySpoiler extends MessageEntity {
    }

    public static class TL_photoSizeEmpty extends PhotoSize {
    }

    public static class TL_messages_summarizeText extends TLMethod<TLObject> {
        public int flags;
        public InputPeer peer;
        public int id;
        public String to_lang;
    }

    public static class TL_chatAdminRights extends ChatAdminRights {
    }

    public static class TL_auth_authorization extends TLObject {
        public int flags;
        public User user;
    }

    public static abstract class StickerSet extends TLObject {
        public long id;
        public long access_hash;
        public String title;
        public String short_name;
        public int count;
        public int hash;
        public boolean archived;
        public boolean official;
        public boolean masks;
        public boolean emojis;
    }

    public static abstract class Photo extends TLObject {
        public long id;
        public long access_hash;
        public int date;
        public int dc_id;
        public ArrayList<PhotoSize> sizes = new ArrayList<>();
    }

    public static class TL_users_getUsers extends TLMethod<Vector> {
        public ArrayList<InputUser> id = new ArrayList<>();
    }

    public static class TL_shareThemeEmojiBackdrop extends ShareTheme {
        public int flags;
        public int backdrop_id;
        public ArrayList<Reaction> emojis = new ArrayList<>();
    }

    public static class TL_inputUser extends InputUser {
    }

    public static class TL_exportedNoPaidMessagesToken extends TLObject {
        public String url;
        public String token;
        public int expires;
    }

    public static class TL_documentAttributeVideo extends DocumentAttribute {
        /** The video has no sound track. */
        public boolean nosound;
    }

    public static abstract class PrivacyRule extends TLObject {
        public ArrayList<Long> users = new ArrayList<>();
        public ArrayList<Long> chats = new ArrayList<>();
    }

    public static abstract class messages_Dialogs extends TLObject {
        public ArrayList<Dialog> dialogs = new ArrayList<>();
        public ArrayList<Message> messages = new ArrayList<>();
        public ArrayList<Chat> chats = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
        public int count;
    }

    public static abstract class account_Password extends TLObject {
        public boolean has_password;
        public boolean has_secure_values;
        public String hint;
        public String email_unconfirmed_pattern;
        /** How the current password is derived (null without a password). */
        public PasswordKdfAlgo current_algo;
        /** How a new password is to be derived; initPasswordNewAlgo adds the client's half of its salt. */
        public PasswordKdfAlgo new_algo;
    }

    public static class TL_privacyValueDisallowAll extends PrivacyRule {
    }

    public static class TL_privacyValueAllowAll extends PrivacyRule {
    }

    public static class TL_messages_stickerSet extends TLObject {
        public StickerSet set;
        public ArrayList<TL_stickerPack> packs = new ArrayList<>();
        public ArrayList<Document> documents = new ArrayList<>();
    }

    public static class TL_messages_chats extends messages_Chats {
    }

    public static class TL_messageActionGramTransfer extends MessageAction {
        public boolean comment_encrypted;
        public boolean comment_encrypted_preparing;
        public String comment;
        public long amount;
        public String peer_address;
    }

    public static class TL_inputChannel extends InputChannel {
    }

    public static class TL_contacts_resolvedPeer extends TLObject {
        public Peer peer;
        public ArrayList<Chat> chats = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
    }

    public static class TL_contacts_importContacts extends TLMethod<TL_contacts_importedContacts> {
        public ArrayList<TL_inputPhoneContact> contacts = new ArrayList<>();
    }

    public static abstract class MessageReplies extends TLObject {
        public int flags;
        public boolean comments;
        public int replies;
        public long channel_id;
        public int max_id;
        public int read_max_id;

        public static MessageReplies TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            return TLdeserializeByConstructor(MessageReplies.class, stream, constructor, exception);
        }
    }

    public static abstract class MessageMedia extends TLObject {
        public Photo photo;
        public Document document;
        public WebPage webpage;
        public Poll poll;
        public PollResults results;
        public int ttl_seconds;
        public boolean spoiler;
        public String phone_number;
        public String first_name;
        public String last_name;
        public String vcard;
        public long user_id;
        public String title;
        public String address;
        /** The caption older layers kept on the media itself (photo or document caption), null when none. */
        public String captionLegacy;
        /** An invoice's text (messageMediaInvoice). */
        public String description;
        /** The paid media an invoice unlocks (messageMediaInvoice's extended_media); empty for other media. */
        public ArrayList<MessageMedia> extended_media = new ArrayList<>();
        /** The place of a location, venue or live location. */
        public GeoPoint geo;
        public int flags;
        /** A video's chosen cover photo (messageMediaDocument's video_cover); null when the video has none. */
        public Photo video_cover;
    }

    /** A point on the map: latitude and longitude in degrees. */
    public static abstract class GeoPoint extends TLObject {
        public double lat;
        public double _long;
    }

    public static class TL_geoPoint extends GeoPoint {
    }

    public static abstract class GroupCallParticipant extends TLObject {
        public long lastSpeakTime;
        public long raise_hand_rating;
        public String presentationEndpoint;
        public String videoEndpoint;
        public float amplitude;
        public TL_groupCallParticipantVideo video;
        public TL_groupCallParticipantVideo presentation;
        public Peer peer;
        public boolean muted;
        public boolean can_self_unmute;
        /** This is the account's own participant. */
        public boolean self;
    }

    public static class TL_shareThemeGift extends ShareTheme {
        public TLObject stargift;
    }

    public static class TL_shareThemeBackdrops extends ShareThemeBackdrops {
    }

    public static class TL_shareThemeBackdropOption extends TLObject {
        public int backdrop_id;
    }

    public static class TL_privacyValueAllowContacts extends PrivacyRule {
    }

    public static class TL_messages_getDiscussionMessage extends TLMethod<TL_messages_discussionMessage> {
        public InputPeer peer;
        public int msg_id;
    }

    public static class TL_message extends Message {
    }

    public static class TL_inputPrivacyValueDisallowAll extends InputPrivacyRule {
    }

    public static class TL_inputPrivacyValueAllowContacts extends InputPrivacyRule {
    }

    public static class TL_contacts_resolveUsername extends TLMethod<TL_contacts_resolvedPeer> {
        public String username;
    }

    public static class TL_channels_getChannels extends TLMethod<messages_Chats> {
        public ArrayList<InputChannel> id = new ArrayList<>();
    }

    public static class TL_auth_loginTokenSuccess extends TLObject {
        public TLObject authorization;
    }

    public static abstract class Peer extends TLObject {
        public long user_id;
        public long chat_id;
        public long channel_id;
    }

    public static class KeyboardButton extends org.telegram.tgnet.tl.TL_keyboard.KeyboardButtonProto {
        /** A callback button whose press must carry the account's two-step password. */
        public boolean requires_password;
    }

    public static abstract class InputUser extends TLObject {
        public long user_id;
        public long access_hash;
    }

    public static class TL_webPagePending extends WebPage {
    }

    public static class TL_webPageNotModified extends WebPage {
    }

    public static class TL_messages_translateRichMessage extends TLMethod<TLObject> {
        public int flags;
        public InputPeer peer;
        public ArrayList<Integer> id = new ArrayList<>();
        public String to_lang;
    }

    public static class TL_messageMediaDocument extends MessageMedia {
    }

    public static class TL_messageEntityItalic extends MessageEntity {
    }

    public static class TL_messageEmpty extends Message {
    }

    public static class TL_inputPrivacyKeyStatusTimestamp extends InputPrivacyKey {
    }

    public static class TL_inputPhoneContact extends TLObject {
        public long client_id;
        public String phone;
        public String first_name;
        public String last_name;
    }

    public static class TL_inputPeerChannel extends InputPeer {
    }

    public static class TL_dialogFolder extends Dialog {
    }

    public static class TL_contacts_importedContacts extends TLObject {
        public ArrayList<TL_importedContact> imported = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
    }

    public static class TL_chatBannedRights extends ChatBannedRights {
    }

    public static class TL_channel extends Chat {
    }

    public static class TL_attachMenuBot extends TLObject {
    }

    public static abstract class FileLocation extends TLObject {
        public long volume_id;
        public int dc_id;
        public int local_id;
    }

    public static abstract class ChannelParticipant extends TLObject {
    }

    public static class TL_webPage extends WebPage {
    }

    public static class TL_userWallet extends TLObject {
        public String address;
        public long balance;
        public byte[] public_key;
        public byte[] state_init;
    }

    public static class TL_topPeer extends TLObject {
        public Peer peer;
        public double rating;
    }

    public static class TL_replyInlineMarkup extends ReplyMarkup {
    }

    public static class TL_pollAnswer extends PollAnswer {
    }

    public static class TL_messages_getReplies extends TLMethod<messages_Messages> {
        public InputPeer peer;
        public int msg_id;
        public int offset_id;
        public int offset_date;
        public int add_offset;
        public int limit;
        public int max_id;
        public int min_id;
        public long hash;
    }

    public static class TL_messages_getChats extends TLMethod<messages_Chats> {
        public ArrayList<Long> id = new ArrayList<>();
    }

    public static class TL_messageMediaInvoice extends MessageMedia {
    }

    public static class TL_langpack_getStrings extends TLMethod<Vector> {
        public String lang_code;
        public ArrayList<String> keys = new ArrayList<>();
    }

    public static class TL_keyboardButtonCallback extends KeyboardButton {
    }

    public static class TL_inputPrivacyKeyPhoneNumber extends InputPrivacyKey {
    }

    public static class TL_inputPrivacyKeyPhoneCall extends InputPrivacyKey {
    }

    public static class TL_inputPrivacyKeyForwards extends InputPrivacyKey {
    }

    public static class TL_inputPrivacyKeyChatInvite extends InputPrivacyKey {
    }

    public static class TL_inputPrivacyKeyAddedByPhone extends InputPrivacyKey {
    }

    public static class TL_inputPeerUser extends InputPeer {
    }

    public static class TL_inputPeerEmpty extends InputPeer {
    }

    public static class TL_inputMessagesFilterPhotoVideo extends MessagesFilter {
    }

    public static class TL_chat extends Chat {
    }

    public static class TL_auth_loginToken extends TLObject {
        public int expires;
        public byte[] token;
    }

    public static abstract class ReplyMarkup extends TLObject {
        public ArrayList<TL_keyboardButtonRow> rows = new ArrayList<>();
    }

    public static abstract class PeerSettings extends TLObject {
        public String registration_month;
    }

    public static abstract class LangPackString extends TLObject {
        public String key;
        public String value;
    }

    public static abstract class InputStickerSet extends TLObject {
        public long id;
        public long access_hash;
        public String short_name;
    }

    public static abstract class BotInlineResult extends TLObject {
        public String id;
        public String type;
        public String title;
        public String description;
        public BotInlineMessage send_message;
        /** The query it answers (not sent by the server; the client keeps it to send the result). */
        public long query_id;
    }

    public static abstract class messages_Chats extends TLObject {
        public ArrayList<Chat> chats = new ArrayList<>();
        public int count;
    }

    public static abstract class auth_SentCodeType extends TLObject {
    }

    public static abstract class WidgetQueryType extends TLObject {
    }

    public static abstract class WallPaper extends TLObject {
    }

    public static abstract class VideoSize extends TLObject {
        public String type;
        public int w;
        public int h;
        public int size;
    }

    public static class TL_widgetQueryTypeSignData extends WidgetQueryType {
        public TL_userWallet wallet;
        public TL_dataJSON sign_data = new TL_dataJSON();
    }

    public static class TL_widgetQueryTypeSentTransaction extends WidgetQueryType {
        public TL_userWallet wallet;
        public String msg_hash;
    }

    public static class TL_webViewResultUrl extends TLObject {
        public String url;
    }

    public static class TL_webPage_old extends TL_webPage {
    }

    public static class TL_webPage_layer58 extends TL_webPage {
    }

    public static class TL_webPage_layer107 extends TL_webPage {
    }

    public static class TL_webPage_layer104 extends TL_webPage {
    }

    public static class TL_webPageUrlPending extends WebPage {
    }

    public static class TL_webPagePending_layer165 extends TL_webPagePending {
    }

    public static class TL_webPageNotModified_layer110 extends TL_webPageNotModified {
    }

    public static class TL_webPageEmpty_layer165 extends TL_webPageEmpty {
    }

    public static class TL_webPageEmpty extends WebPage {
    }

    public static class TL_user extends User {
    }

    public static class TL_shareThemeDefault extends ShareTheme {
    }

    public static class TL_replyKeyboardMarkup extends ReplyMarkup {
    }

    public static class TL_peerChannel extends Peer {
    }

    public static class TL_messages_togglePeerTranslations extends TLMethod<TLObject> {
        public int flags;
        public boolean disabled;
        public InputPeer peer;
    }

    public static class TL_messages_setShareTheme extends TLMethod<TLObject> {
        public InputPeer peer;
        public TLObject theme;
    }

    public static class TL_messages_requestWebView extends TLMethod<TLObject> {
        public int flags;
        public boolean from_bot_menu;
        public InputPeer peer;
        public InputUser bot;
        public String url;
        public String platform;
    }

    public static class TL_messages_messagesNotModified extends messages_Messages {
    }

    public static class TL_messages_getShareThemeBackdrops extends TLMethod<ShareThemeBackdrops> {
        public long hash;
    }

    public static class TL_messages_getScheduledMessages extends TLMethod<messages_Messages> {
        public InputPeer peer;
        public ArrayList<Integer> id = new ArrayList<>();
    }

    public static class TL_messages_getSavedHistory extends TLMethod<messages_Messages> {
        public InputPeer peer;
        public int offset_id;
        public int offset_date;
        public int add_offset;
        public int limit;
        public int max_id;
        public int min_id;
        public long hash;
    }

    public static class TL_messages_getPeerDialogs extends TLMethod<TL_messages_peerDialogs> {
        public ArrayList<TL_inputDialogPeer> peers = new ArrayList<>();
    }

    public static class TL_messages_forwardMessages extends TLMethod<Updates> {
        public int flags;
        public boolean silent;
        public boolean background;
        public boolean drop_author;
        public boolean noforwards;
        public InputPeer from_peer;
        public ArrayList<Integer> id = new ArrayList<>();
        public ArrayList<Long> random_id = new ArrayList<>();
        public InputPeer to_peer;
        public int top_msg_id;
        public int schedule_date;
        public boolean drop_media_captions;
    }

    public static class TL_messages_botApp extends TLObject {
    }

    public static class TL_messages_allStickers extends TLObject {
        public long hash;
        public ArrayList<StickerSet> sets = new ArrayList<>();
    }

    public static class TL_messages_addPollAnswer extends TLMethod<Updates> {
        public InputPeer peer;
        public int msg_id;
        /** The option to add: its text (the server gives it its option bytes). */
        public PollAnswer answer;
    }

    public static class TL_message_secret extends TL_message {
    }

    public static class TL_message_old4 extends TL_message {
    }

    public static class TL_message_old3 extends TL_message {
    }

    public static class TL_message_old2 extends TL_message {
    }

    public static class TL_message_old extends TL_message {
    }

    public static class TL_messageMediaUnsupported extends MessageMedia {
    }

    public static class TL_messageMediaGeoLive extends MessageMedia {
    }

    public static class TL_messageForwarded_old2 extends TL_message {
    }

    public static class TL_messageForwarded_old extends TL_message {
    }

    public static class TL_messageEntityUnderline extends MessageEntity {
    }

    public static class TL_messageEntityStrike extends MessageEntity {
    }

    public static class TL_messageEntityFormattedDate extends MessageEntity {
    }

    public static class TL_messageEntityBold extends MessageEntity {
    }

    public static class TL_messageEntityBlockquote extends MessageEntity {
    }

    public static class TL_messageActionEmpty extends MessageAction {
    }

    public static class TL_langPackString extends LangPackString {
    }

    public static class TL_inputShareThemeGift extends ShareTheme {
        public TLObject stargift;
    }

    public static class TL_inputPrivacyValueAllowAll extends InputPrivacyRule {
    }

    public static class TL_inputPrivacyKeyVoiceMessages extends InputPrivacyKey {
    }

    public static class TL_inputPrivacyKeyProfilePhoto extends InputPrivacyKey {
    }

    public static class TL_inputPrivacyKeyPhoneP2P extends InputPrivacyKey {
    }

    public static class TL_inputPollAnswer extends PollAnswer {
    }

    public static class TL_inputMessagesFilterVideo extends MessagesFilter {
    }

    public static class TL_inputMessagesFilterUrl extends MessagesFilter {
    }

    public static class TL_inputMessagesFilterRoundVoice extends MessagesFilter {
    }

    public static class TL_inputMessagesFilterPhotos extends MessagesFilter {
    }

    public static class TL_inputMessagesFilterMusic extends MessagesFilter {
    }

    public static class TL_inputMessagesFilterGif extends MessagesFilter {
    }

    public static class TL_inputMessagesFilterDocument extends MessagesFilter {
    }

    public static class TL_groupCallParticipantVideo extends TLObject {
        public String endpoint;
        public boolean paused;
    }

    public static class TL_exportedContactToken extends TLObject {
        public String url;
        public int expires;
    }

    public static class TL_documentAttributeImageSize extends DocumentAttribute {
    }

    public static class TL_contacts_importNoPaidMessagesToken extends TLMethod<User> {
        public InputUser user_id;
        public String token;
    }

    public static class TL_contacts_importContactToken extends TLMethod<TLObject> {
        public String token;
    }

    public static class TL_contacts_exportNoPaidMessagesToken extends TLMethod<TL_exportedNoPaidMessagesToken> {
        public boolean revoke;
        public boolean temporary;
    }

    public static class TL_chatInviteExported extends ExportedChatInvite {
    }

    public static class TL_authorization extends TLObject {
        public boolean current;
        public long hash;
        public String device_model;
        public String platform;
        public String system_version;
        public String app_name;
        public String app_version;
        public int date_created;
        public int date_active;
        public String ip;
        public String country;
    }

    public static class TL_auth_loginTokenMigrateTo extends TLObject {
        public int dc_id;
        public byte[] token;
    }

    public static class TL_auth_importLoginToken extends TLMethod<TLObject> {
        public byte[] token;
    }

    public static class TL_auth_exportLoginToken extends TLMethod<TLObject> {
        public int api_id;
        public String api_hash;
        public ArrayList<Long> except_ids = new ArrayList<>();
    }

    public static class TL_auth_acceptLoginToken extends TLMethod<TLObject> {
        public byte[] token;
    }

    public static class TL_account_setPrivacy extends TLMethod<TL_account_privacyRules> {
        public InputPrivacyKey key;
        public ArrayList<InputPrivacyRule> rules = new ArrayList<>();
    }

    public static class TL_account_privacyRules extends TLObject {
        public ArrayList<PrivacyRule> rules = new ArrayList<>();
        public ArrayList<Chat> chats = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
    }

    public static class TL_account_getPassword extends TLMethod<TLObject> {
    }

    public static abstract class StickerSetCovered extends TLObject {
    }

    public static abstract class ShareThemeBackdrops extends TLObject {
        public long hash;
        public ArrayList<TL_shareThemeBackdropOption> backdrops = new ArrayList<>();

        public static ShareThemeBackdrops TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            return TLdeserializeByConstructor(ShareThemeBackdrops.class, stream, constructor, exception);
        }
    }

    public static abstract class PollAnswerVoters extends TLObject {
        public int flags;
        public boolean chosen;
        public boolean correct;
        public byte[] option;
        public int voters;
    }

    public static abstract class InputGroupCall extends TLObject {
    }

    public static abstract class InputFile extends TLObject {
    }

    public static abstract class ChatParticipant extends TLObject {
        public long user_id;
    }

    public static abstract class ChatInvite extends TLObject {
    }

    public static abstract class Update extends TLObject {
        public Message message;
        public int pts;
        public int pts_count;
        public ArrayList<Integer> messages = new ArrayList<>();
        public int id;
        public long random_id;
    }

    public static class TL_webPageAttributeStory extends WebPageAttribute {
        public org.telegram.tgnet.tl.TL_stories.StoryItem storyItem;
    }

    public static class TL_users_userFull extends TLObject {
        public UserFull full_user;
        public ArrayList<Chat> chats = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
    }

    public static class TL_users_getFullUser extends TLMethod<TL_users_userFull> {
        public InputUser id;
    }

    public static class TL_stickerPack extends TLObject {
        public String emoticon;
        public ArrayList<Long> documents = new ArrayList<>();
    }

    public static class TL_privacyValueDisallowUsers extends PrivacyRule {
    }

    public static class TL_privacyValueDisallowChatParticipants extends PrivacyRule {
    }

    public static class TL_privacyValueAllowUsers extends PrivacyRule {
    }

    public static class TL_privacyValueAllowChatParticipants extends PrivacyRule {
    }

    public static class TL_poll extends Poll {
    }

    public static class TL_photoStrippedSize extends PhotoSize {
    }

    public static class TL_photoSizeProgressive extends PhotoSize {
    }

    public static class TL_photoSize extends PhotoSize {
    }

    public static class TL_payments_validateRequestedInfo extends TLMethod<TLObject> {
    }

    public static class TL_paymentSavedCredentialsCard extends TLObject {
    }

    public static class TL_messages_translatedRichMessage extends TLObject {
        /** The translated rich messages, in the order of the request. */
        public ArrayList<org.telegram.tgnet.tl.TL_iv.RichMessage> result = new ArrayList<>();
    }

    public static class TL_messages_peerDialogs extends TLObject {
        public ArrayList<Dialog> dialogs = new ArrayList<>();
        public ArrayList<Message> messages = new ArrayList<>();
        public ArrayList<Chat> chats = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
    }

    public static class TL_messages_messagesSlice extends TL_messages_messages {
    }

    public static class TL_messages_getMessages extends TLMethod<messages_Messages> {
        public ArrayList<Integer> id = new ArrayList<>();
    }

    public static class TL_messages_discussionMessage extends TLObject {
        public int flags;
        public ArrayList<Message> messages = new ArrayList<>();
        public int max_id;
        public int read_inbox_max_id;
        public int read_outbox_max_id;
        public int unread_count;
        public ArrayList<Chat> chats = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
    }

    public static class TL_messages_channelMessages extends messages_Messages {
    }

    public static class TL_messageMediaWidget extends MessageMedia {
    }

    public static class TL_messageMediaVenue extends MessageMedia {
    }

    public static class TL_messageMediaGeo extends MessageMedia {
    }

    public static class TL_messageMediaGame extends MessageMedia {
    }

    public static class TL_messageMediaEmpty extends MessageMedia {
    }

    public static class TL_messageMediaContact extends MessageMedia {
    }

    public static class TL_messageEntityMentionName_layer131 extends TL_messageEntityMentionName {
    }

    public static class TL_inputStickerSetShortName extends InputStickerSet {
    }

    public static class TL_inputPeerSelf extends InputPeer {
    }

    public static class TL_inputPeerChat extends InputPeer {
    }

    public static class TL_inputPaymentCredentialsGooglePay extends TLObject {
    }

    public static class TL_inputEmojiStatusCollectible extends EmojiStatus {
        public int flags;
        public long collectible_id;
    }

    public static class TL_globalPrivacySettings extends GlobalPrivacySettings {
    }

    public static class TL_emojiStatusEmpty extends EmojiStatus {
    }

    public static class TL_emojiStatus extends EmojiStatus {
        public int flags;
    }

    public static class TL_documentEmpty extends Document {
    }

    public static class TL_dataJSON extends TLObject {
        public String data;
    }

    public static class TL_chatInvitePeek extends ChatInvite {
    }

    public static class TL_channels_sendAsPeers extends TLObject {
    }

    public static class TL_channels_getMessages extends TLMethod<messages_Messages> {
        public InputChannel channel;
        public ArrayList<Integer> id = new ArrayList<>();
    }

    public static class TL_auth_sentCodeTypeSmsWord extends auth_SentCodeType {
    }

    public static class TL_auth_sentCodeTypeSmsPhrase extends auth_SentCodeType {
    }

    public static class TL_auth_sentCodeTypeSms extends auth_SentCodeType {
    }

    public static class TL_auth_sentCodeTypeSetUpEmailRequired extends auth_SentCodeType {
    }

    public static class TL_auth_sentCodeTypeMissedCall extends auth_SentCodeType {
    }

    public static class TL_auth_sentCodeTypeFragmentSms extends auth_SentCodeType {
    }

    public static class TL_auth_sentCodeTypeFlashCall extends auth_SentCodeType {
    }

    public static class TL_auth_sentCodeTypeFirebaseSms extends auth_SentCodeType {
    }

    public static class TL_auth_sentCodeTypeEmailCode extends auth_SentCodeType {
    }

    public static class TL_auth_sentCodeTypeCall extends auth_SentCodeType {
    }

    public static class TL_auth_sentCodeTypeApp extends auth_SentCodeType {
    }

    public static abstract class Reaction extends TLObject {
    }

    public static abstract class Poll extends TLObject {
        public long id;
        public int flags;
        public boolean closed;
        public TL_textWithEntities question = new TL_textWithEntities();
        public ArrayList<PollAnswer> answers = new ArrayList<>();
        public boolean public_voters;
        /** A quiz: one right answer, shown once the user voted; a vote can't be changed. */
        public boolean quiz;
        public boolean multiple_choice;
    }

    public static abstract class InputPrivacyRule extends TLObject {
        public ArrayList<InputUser> users = new ArrayList<>();
        public ArrayList<Long> chats = new ArrayList<>();
    }

    public static abstract class InputPrivacyKey extends TLObject {
    }

    public static abstract class GlobalPrivacySettings extends TLObject {
        public long noncontact_peers_paid_stars;
        public int flags;
        public boolean archive_and_mute_new_noncontact_peers;
        public boolean keep_archived_unmuted;
        public boolean keep_archived_folders;
        public boolean hide_read_marks;
        public boolean new_noncontact_peers_require_premium;
    }

    public static abstract class EmojiStatus extends TLObject {
        public long document_id;
        public int until;
    }

    public static abstract class DocumentAttribute extends TLObject {
        public int w;
        public int h;
        public double duration;
        public String alt;
        public InputStickerSet stickerset;
        public boolean voice;
        public String title;
        public String performer;
        public byte[] waveform;
        public int flags;
        public boolean round_message;
        public String file_name;
    }

    public static abstract class MessageAction extends TLObject {
        public String message;
        public long user_id;
        public ArrayList<Long> users = new ArrayList<>();
        public String title;
    }

    public static abstract class InputChannel extends TLObject {
        public long channel_id;
        public long access_hash;
    }

    public static abstract class MessagesFilter extends TLObject {
    }

    public static abstract class UserProfilePhoto extends TLObject {
        public long photo_id;
        public int dc_id;
        public boolean personal;
    }

    public static abstract class ChatPhoto extends TLObject {
        public long photo_id;
        public int dc_id;
    }

    public static abstract class UserStatus extends TLObject {
        public int expires;
    }

    public static abstract class MessageFwdHeader extends TLObject {
        public int flags;
        public Peer from_id;
        public String from_name;
        public int date;
        public Peer saved_from_peer;
        public boolean imported;
    }

    public static abstract class MessageReplyHeader extends TLObject {
        public int flags;
        public int reply_to_msg_id;
        public int reply_to_top_id;
        public boolean quote;
        public long reply_to_random_id;
        public boolean forum_topic;
    }

    public static abstract class Updates extends TLObject {
        public ArrayList<Update> updates = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
        public ArrayList<Chat> chats = new ArrayList<>();
        public int date;
        public int seq;
        public int flags;
        public boolean out;
        public int id;
        public int pts;
        public int pts_count;
        public MessageMedia media;
        public ArrayList<MessageEntity> entities = new ArrayList<>();
        public Update update;
    }

    public static abstract class DraftMessage extends TLObject {
    }

    public static abstract class WebPageAttribute extends TLObject {
    }

    public static abstract class PollResults extends TLObject {
        public int flags;
        public boolean min;
        public ArrayList<PollAnswerVoters> results = new ArrayList<>();
        public String solution;
        public ArrayList<MessageEntity> solution_entities = new ArrayList<>();
        /** How many users voted. */
        public int total_voters;
    }

    public static abstract class ChatAdminRights extends TLObject {
        public boolean change_info;
        public boolean post_messages;
        public boolean edit_messages;
        public boolean delete_messages;
        public boolean ban_users;
        public boolean invite_users;
        public boolean pin_messages;
        public boolean add_admins;
        public boolean anonymous;
        public boolean manage_call;
        public boolean other;
        public boolean manage_topics;
    }

    public static abstract class ChatBannedRights extends TLObject {
        public boolean view_messages;
        public boolean send_messages;
        public boolean change_info;
        public boolean invite_users;
        public boolean pin_messages;
    }

    public static abstract class contacts_Contacts extends TLObject {
        public ArrayList<TL_contact> contacts = new ArrayList<>();
        public int saved_count;
        public ArrayList<User> users = new ArrayList<>();
    }

    public static abstract class Contact extends TLObject {
    }

    public static abstract class ImportedContact extends TLObject {
    }

    public static abstract class InputContact extends TLObject {
    }

    public static abstract class ExportedChatInvite extends TLObject {
        /** The link that lets people join (t.me/+...). */
        public String link;
        public boolean permanent;
        public boolean revoked;
    }

    public static class TL_contacts_contacts extends contacts_Contacts {
    }

    public static class TL_messages_messages extends messages_Messages {
    }

    public static class TL_messages_dialogs extends messages_Dialogs {
    }

    public static class TL_messages_affectedMessages extends TLObject {
        public int pts;
        public int pts_count;
    }

    public static class TL_updates extends Updates {
    }

    public static class TL_updateShortSentMessage extends Updates {
    }

    public static class TL_updateNewMessage extends Update {
    }

    public static class TL_updateEditMessage extends Update {
    }

    public static class TL_updateDeleteMessages extends Update {
    }

    public static class TL_updateMessageID extends Update {
    }

    public static class TL_messageService extends Message {
    }

    public static class TL_userEmpty extends User {
    }

    public static class TL_chatEmpty extends Chat {
    }

    public static class TL_channelForbidden extends Chat {
    }

    public static class TL_chatForbidden extends Chat {
    }

    public static class TL_peerChat extends Peer {
    }

    public static class TL_importedContact extends TLObject {
        public long user_id;
        public long client_id;
    }

    public static class TL_privacyKeyStatusTimestamp extends TLObject {
    }

    public static class TL_messageReplyHeader extends MessageReplyHeader {
    }

    public static class TL_messageFwdHeader extends MessageFwdHeader {
    }

    public static class TL_userFull extends UserFull {
    }

    public static class TL_messageReactions extends TLObject {
        public int flags;
        public boolean min;
    }

    public static class TL_messageReplies extends MessageReplies {
    }

    public static class TL_userProfilePhoto extends UserProfilePhoto {
    }

    public static class TL_userStatusOnline extends UserStatus {
    }

    public static class TL_userStatusOffline extends UserStatus {
    }

    public static class TL_userStatusRecently extends UserStatus {
    }

    public static class TL_userStatusEmpty extends UserStatus {
    }

    public static class TL_chatPhoto extends ChatPhoto {
    }

    public static class TL_restrictionReason extends TLObject {
        public String platform;
        public String reason;
        public String text;
    }

    public static class TL_channelParticipant extends ChannelParticipant {
        public long user_id;
    }

    public static class TL_chatParticipant extends ChatParticipant {
    }

    public static class TL_messages_sendMessage extends TLMethod<Updates> {
        public int flags;
        public boolean silent;
        public boolean background;
        public boolean noforwards;
        public InputPeer peer;
        public int reply_to_msg_id;
        public String message;
        public long random_id;
        public ReplyMarkup reply_markup;
        public ArrayList<MessageEntity> entities = new ArrayList<>();
        public int schedule_date;
    }

    public static class TL_messages_editMessage extends TLMethod<Updates> {
        public int flags;
        public InputPeer peer;
        public int id;
        public String message;
        public ArrayList<MessageEntity> entities = new ArrayList<>();
    }

    public static class TL_messages_deleteMessages extends TLMethod<TL_messages_affectedMessages> {
        public int flags;
        public boolean revoke;
        public ArrayList<Integer> id = new ArrayList<>();
    }

    public static class TL_messages_getDialogs extends TLMethod<messages_Dialogs> {
        public int flags;
        public int folder_id;
        public int offset_date;
        public int offset_id;
        public int limit;
        public long hash;
    }

    public static class TL_account_getPrivacy extends TLMethod<TL_account_privacyRules> {
        public InputPrivacyKey key;
    }

    public static class TL_contacts_getContacts extends TLMethod<contacts_Contacts> {
        public long hash;
    }

    public static class TL_keyboardButtonRow extends KeyboardButton {
        public ArrayList<KeyboardButton> buttons = new ArrayList<>();
    }

    public static class TL_inputUserSelf extends InputUser {
    }

    public static class TL_inputMessagesFilterEmpty extends MessagesFilter {
    }

    public static class TL_pollResults extends PollResults {
    }

    public static class TL_pollAnswerVoters extends PollAnswerVoters {
    }

    public static class TL_keyboardButton extends KeyboardButton {
    }

    public static class TL_messageEntityUnknown extends MessageEntity {
    }

    public static class TL_inputPrivacyValueAllowUsers extends InputPrivacyRule {
    }

    public static class TL_inputPrivacyValueDisallowUsers extends InputPrivacyRule {
    }

    public static class TL_dialog extends Dialog {
    }

    public static class TL_inputDialogPeer extends TLObject {
        public InputPeer peer;
    }

    public static class TL_contacts_getBlocked extends TLMethod<contacts_Blocked> {
        public int offset;
        public int limit;
    }

    public static class TL_peerBlocked extends TLObject {
        public Peer peer_id;
        public int date;
    }

    public static class contacts_Blocked extends TLObject {
        public ArrayList<TL_peerBlocked> blocked = new ArrayList<>();
        public ArrayList<Chat> chats = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
        public int count;
    }

    public static abstract class InputFileLocation extends TLObject {
        public long id;
        public long access_hash;
        public byte[] file_reference;
        public String thumb_size;
        public long volume_id;
        public int local_id;
    }

    public static class TL_inputDocumentFileLocation extends InputFileLocation {
    }

    public static class TL_inputPhotoFileLocation extends InputFileLocation {
    }

    public static class TL_upload_file extends TLObject {
        public int mtime;
        public byte[] bytes;
    }

    public static class TL_upload_getFile extends TLMethod<TL_upload_file> {
        public boolean precise;
        public InputFileLocation location;
        public long offset;
        public int limit;
    }

    public static class TL_channels_getParticipant extends TLMethod<TL_channels_channelParticipant> {
        public InputChannel channel;
        public InputPeer participant;
    }

    public static class TL_channels_channelParticipant extends TLObject {
        public ChannelParticipant participant;
        public ArrayList<Chat> chats = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
    }

    public static class TL_channelParticipantAdmin extends ChannelParticipant {
        public long user_id;
        public TL_chatAdminRights admin_rights;
        public String rank;
    }

    public static class TL_channelParticipantCreator extends ChannelParticipant {
        public long user_id;
        public TL_chatAdminRights admin_rights;
        public String rank;
    }

    public static class TL_channels_editAdmin extends TLMethod<Updates> {
        public InputChannel channel;
        public InputUser user_id;
        public TL_chatAdminRights admin_rights;
        public String rank;
    }

    public static class TL_messages_editChatAdmin extends TLMethod<TLObject> {
        public long chat_id;
        public InputUser user_id;
        public boolean is_admin;
    }
    /** One page of a forum's topics, newest activity first, from offset_topic on; q filters by title. */
    public static class TL_channels_getForumTopics extends TLMethod<TL_messages_forumTopics> {
        public int flags;
        public InputChannel channel;
        public String q;
        public int offset_date;
        public int offset_id;
        public int offset_topic;
        public int limit;
    }

    /** The forum's topics with the given ids. */
    public static class TL_channels_getForumTopicsByID extends TLMethod<TL_messages_forumTopics> {
        public InputChannel channel;
        public ArrayList<Integer> topics = new ArrayList<>();
    }

    /** Opens a new topic in a forum; the answer is Updates holding the topic's first (service) message. */
    public static class TL_channels_createForumTopic extends TLMethod<Updates> {
        public int flags;
        public InputChannel channel;
        public String title;
        public int icon_color;
        public long icon_emoji_id;
        public long random_id;
    }

    public static class TL_messages_forumTopics extends TLObject {
        public int flags;
        public boolean order_by_create_date;
        public int count;
        public ArrayList<TL_forumTopic> topics = new ArrayList<>();
        public ArrayList<Message> messages = new ArrayList<>();
        public ArrayList<Chat> chats = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
        public int pts;
    }

    /** The service message that opens a forum topic; the topic's id is this message's id. */
    public static class TL_messageActionTopicCreate extends MessageAction {
        public int flags;
        public int icon_color;
        public long icon_emoji_id;
    }

    public static class TL_updateNewChannelMessage extends Update {
    }
    /** The people and chats the account deals with most, by category (correspondents: private chats). */
    public static class TL_contacts_getTopPeers extends TLMethod<TLObject> {
        public int flags;
        public boolean correspondents;
        public boolean bots_pm;
        public boolean bots_inline;
        public boolean phone_calls;
        public boolean forward_users;
        public boolean forward_chats;
        public boolean groups;
        public boolean channels;
        public int offset;
        public int limit;
        public long hash;
    }

    public static abstract class TopPeerCategory extends TLObject {
    }

    public static class TL_topPeerCategoryCorrespondents extends TopPeerCategory {
    }

    public static class TL_topPeerCategoryPeers extends TLObject {
        public TopPeerCategory category;
        public int count;
        public ArrayList<TL_topPeer> peers = new ArrayList<>();
    }

    public static class TL_contacts_topPeers extends TLObject {
        public ArrayList<TL_topPeerCategoryPeers> categories = new ArrayList<>();
        public ArrayList<Chat> chats = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
    }

    /** The user a phone number (digits only) belongs to. */
    public static class TL_contacts_resolvePhone extends TLMethod<TL_contacts_resolvedPeer> {
        public String phone;
    }


    // ---- two-step password and active sessions ----

    public static abstract class PasswordKdfAlgo extends TLObject {
    }

    /** The password hash is SHA-256 over salt, password, salt. */
    public static class TL_passwordKdfAlgoSHA256 extends PasswordKdfAlgo {
        public byte[] salt;
    }

    /** An algorithm this client does not know: the app must be updated to use the password. */
    public static class TL_passwordKdfAlgoUnknown extends PasswordKdfAlgo {
    }

    public static class TL_account_password extends account_Password {
    }

    /** No password is set yet. */
    public static class TL_inputCheckPasswordEmpty extends InputCheckPasswordSRP {
    }

    /** Proof of the current password: its hash under the account's current_algo. */
    public static class TL_inputCheckPasswordSRP extends InputCheckPasswordSRP {
        public byte[] M1;
    }

    public static class TL_account_passwordInputSettings extends TLObject {
        public PasswordKdfAlgo new_algo;
        public byte[] new_password_hash;
        public String hint;
        public String email;
    }

    public static class TL_account_updatePasswordSettings extends TLMethod<TLObject> {
        public InputCheckPasswordSRP password;
        public TL_account_passwordInputSettings new_settings;
    }

    public static class TL_account_passwordSettings extends TLObject {
        public String email;
    }

    public static class TL_account_getPasswordSettings extends TLMethod<TL_account_passwordSettings> {
        public InputCheckPasswordSRP password;
    }

    public static class TL_boolTrue extends TLObject {
    }

    public static class TL_account_authorizations extends TLObject {
        public int authorization_ttl_days;
        public ArrayList<TL_authorization> authorizations = new ArrayList<>();
    }

    public static class TL_account_getAuthorizations extends TLMethod<TL_account_authorizations> {
    }

    public static class TL_account_resetAuthorization extends TLMethod<TLObject> {
        public long hash;
    }

    public static class TL_auth_resetAuthorizations extends TLMethod<TLObject> {
    }

    public static class TL_auth_logOut extends TLMethod<TLObject> {
    }

    public static class TL_auth_loggedOut extends TLObject {
    }

    /** Adds a user to the contacts under the given name (and, when asked, lets them see the own phone). */
    public static class TL_contacts_addContact extends TLMethod<Updates> {
        public boolean add_phone_privacy_exception;
        public InputUser id;
        public String first_name;
        public String last_name;
        public String phone;
    }


    /** A file on the web (a bot's or a site's picture), fetched by url through the servers. */
    public static abstract class WebDocument extends TLObject {
        public String url;
        public long access_hash;
        public int size;
        public String mime_type;
    }

    public static class TL_webDocumentNoProxy extends WebDocument {
    }

    /** messages.getFullChat: a basic group's full info, with its members. */
    public static class TL_messages_getFullChat extends TLMethod<TL_messages_chatFull> {
        public long chat_id;
    }

    public static class TL_messages_chatFull extends TLObject {
        public ChatFull full_chat;
        public ArrayList<Chat> chats = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
    }

    public static class TL_chatFull extends ChatFull {
        public TL_chatParticipants participants;
    }

    public static class TL_chatParticipants extends TLObject {
        public long chat_id;
        public ArrayList<ChatParticipant> participants = new ArrayList<>();
    }

    /** auth.sendCode: asks the server to send a sign-in code to the phone number. */
    public static class TL_auth_sendCode extends TLMethod<TL_auth_sentCode> {
        public String phone_number;
        public int api_id;
        public String api_hash;
    }

    /** The answer to auth.sendCode: how the code was sent and the hash that auth.signIn gives back. */
    public static class TL_auth_sentCode extends TLObject {
        public auth_SentCodeType type;
        public String phone_code_hash;
        public int timeout;
    }

    /** auth.signIn: the phone number, its phone_code_hash and the code the user entered. */
    public static class TL_auth_signIn extends TLMethod<TL_auth_authorization> {
        public String phone_number;
        public String phone_code_hash;
        public String phone_code;
    }

    /** auth.checkPassword: finishes a sign-in that asked for the account's two-step password. */
    public static class TL_auth_checkPassword extends TLMethod<TL_auth_authorization> {
        public InputCheckPasswordSRP password;
    }

    /** messages.createChat: a basic group with the given members and title. */
    public static class TL_messages_createChat extends TLMethod<Updates> {
        public ArrayList<InputUser> users = new ArrayList<>();
        public String title;
    }

    /** channels.createChannel: a channel (broadcast) or a supergroup (megagroup). */
    public static class TL_channels_createChannel extends TLMethod<Updates> {
        public boolean broadcast;
        public boolean megagroup;
        public String title;
        public String about;
    }

    public static class TL_messageActionChatCreate extends MessageAction {
    }

    public static class TL_messageActionChannelCreate extends MessageAction {
    }

    /** Search filter: service messages of phone calls. */
    public static class TL_inputMessagesFilterPhoneCalls extends MessagesFilter {
        public boolean missed;
    }

    /** A phone call in a private chat: its duration in seconds (0 when it was not answered) and why it ended. */
    public static class TL_messageActionPhoneCall extends MessageAction {
        public boolean video;
        public long call_id;
        public int duration;
        public PhoneCallDiscardReason reason;
    }

    public static abstract class PhoneCallDiscardReason extends TLObject {
    }

    public static class TL_phoneCallDiscardReasonMissed extends PhoneCallDiscardReason {
    }

    public static class TL_phoneCallDiscardReasonBusy extends PhoneCallDiscardReason {
    }

    public static class TL_phoneCallDiscardReasonHangup extends PhoneCallDiscardReason {
    }

    /** contacts.deleteContacts: the given users stop being contacts. */
    public static class TL_contacts_deleteContacts extends TLMethod<Updates> {
        public ArrayList<InputUser> id = new ArrayList<>();
    }

    /** contacts.search: users, groups and channels whose name or username match q. */
    public static class TL_contacts_search extends TLMethod<TL_contacts_found> {
        public String q;
        public int limit;
    }

    public static class TL_contacts_found extends TLObject {
        public ArrayList<Peer> my_results = new ArrayList<>();
        public ArrayList<Peer> results = new ArrayList<>();
        public ArrayList<Chat> chats = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
    }

    /** messages.addChatUser: adds a user to a basic group. */
    public static class TL_messages_addChatUser extends TLMethod<Updates> {
        public long chat_id;
        public InputUser user_id;
        public int fwd_limit;
    }

    /** Moves dialogs into folders (folder 1 is the archive); the answer is an Updates. */
    public static class TL_folders_editPeerFolders extends TLMethod<Updates> {
        public ArrayList<TL_inputFolderPeer> folder_peers = new ArrayList<>();
    }

    public static class TL_inputFolderPeer extends TLObject {
        public InputPeer peer;
        public int folder_id;
    }

    public static class TL_messageMediaGiveaway extends MessageMedia {
    }

    public static class TL_messageMediaGiveawayResults extends MessageMedia {
    }

    /** A chat folder as the server keeps it: the kinds of chat it takes and the chats named in or out. */
    public static abstract class DialogFilter extends TLObject {
        public int flags;
        public boolean contacts;
        public boolean non_contacts;
        public boolean groups;
        public boolean broadcasts;
        public boolean bots;
        public boolean exclude_muted;
        public boolean exclude_read;
        public boolean exclude_archived;
        public int id;
        public String title;
        public ArrayList<InputPeer> pinned_peers = new ArrayList<>();
        public ArrayList<InputPeer> include_peers = new ArrayList<>();
        public ArrayList<InputPeer> exclude_peers = new ArrayList<>();
    }

    public static class TL_dialogFilter extends DialogFilter {
    }

    /** The account's chat folders, in their order. */
    public static class TL_messages_dialogFilters extends TLObject {
        public ArrayList<DialogFilter> filters = new ArrayList<>();
    }

    public static class TL_messages_getDialogFilters extends TLMethod<TL_messages_dialogFilters> {
    }

    /** Creates or replaces folder id with filter; without filter (flags bit 0 clear) it deletes the folder. */
    public static class TL_messages_updateDialogFilter extends TLMethod<TLObject> {
        public int flags;
        public int id;
        public DialogFilter filter;
    }

    /** Presses an inline callback button of a bot's message (its data goes back to the bot). */
    public static class TL_messages_getBotCallbackAnswer extends TLMethod<TLObject> {
        public int flags;
        public InputPeer peer;
        public int msg_id;
        public byte[] data;
        /** The check of the account's password, for a button that requires it. */
        public InputCheckPasswordSRP password;
    }

    /** A dice-like animated emoji (🎲 🎯 🏀 🎰 ...) and the value it landed on (0 while it rolls). */
    public static class TL_messageMediaDice extends MessageMedia {
        public String emoticon;
        public int value;
    }

    /** Marks a document as a custom emoji; text_color: it is drawn in the text's colour. */
    public static class TL_documentAttributeCustomEmoji extends DocumentAttribute {
        public boolean text_color;
    }

    /** Asks for one sticker set (its documents) by id or short name. */
    public static class TL_messages_getStickerSet extends TLObject {
        public InputStickerSet stickerset;
        public int hash;
    }

    /** Asks for the languages the server has string packs for. */
    public static class TL_langpack_getLanguages extends TLMethod<Vector> {
    }

    public static abstract class LangPackLanguage extends TLObject {
        public String name;
        public String native_name;
        public String lang_code;
        public String plural_code;
    }

    /** One language of langpack.getLanguages: its English and own names and its codes. */
    public static class TL_langPackLanguage extends LangPackLanguage {
    }

    /** upload.saveFilePart: one part (numbered from 0) of a file the client uploads under file_id. */
    public static class TL_upload_saveFilePart extends TLMethod<TLObject> {
        public long file_id;
        public int file_part;
        public byte[] bytes;
    }

    /** A file uploaded with upload.saveFilePart: its id, number of parts and name. */
    public static class TL_inputFile extends InputFile {
        public long id;
        public int parts;
        public String name;
        public String md5_checksum;
    }

    public static abstract class InputMedia extends TLObject {
        public int flags;
    }

    /** A document whose file was just uploaded, with its type and attributes (a voice message's audio attribute). */
    public static class TL_inputMediaUploadedDocument extends InputMedia {
        public InputFile file;
        public String mime_type;
        public ArrayList<DocumentAttribute> attributes = new ArrayList<>();
        public int ttl_seconds;
        public boolean spoiler;
    }

    /** messages.sendMedia: a media message (with an optional caption) to a peer. */
    public static class TL_messages_sendMedia extends TLMethod<Updates> {
        public int flags;
        public boolean silent;
        public InputPeer peer;
        public int reply_to_msg_id;
        public InputMedia media;
        public String message = "";
        public long random_id;
        public ReplyMarkup reply_markup;
        public ArrayList<MessageEntity> entities = new ArrayList<>();
        public int schedule_date;
    }

    /** A business chat link: t.me link that opens a chat with the owner, with a prepared message. */
    public static class TL_businessChatLink extends TLObject {
        public int flags;
        public String link;
        public String message;
        public ArrayList<MessageEntity> entities = new ArrayList<>();
        public String title;
        public int views;
    }

    public static class TL_messages_affectedHistory extends TLObject {
        public int pts;
        public int pts_count;
        public int offset;
    }

    /** Deletes a private chat's or basic group's history up to max_id (0: all); revoke: for the other side too. */
    public static class TL_messages_deleteHistory extends TLMethod<TL_messages_affectedHistory> {
        public int flags;
        public boolean just_clear;
        public boolean revoke;
        public InputPeer peer;
        public int max_id;
    }

    /** Deletes a channel's or supergroup's history for this user (for_everyone: for all, admins only). */
    public static class TL_channels_deleteHistory extends TLMethod<Updates> {
        public int flags;
        public boolean for_everyone;
        public InputChannel channel;
        public int max_id;
    }

    public static abstract class ReportReason extends TLObject {
    }

    public static class TL_inputReportReasonSpam extends ReportReason {
    }

    public static class TL_inputReportReasonViolence extends ReportReason {
    }

    public static class TL_inputReportReasonPornography extends ReportReason {
    }

    public static class TL_inputReportReasonChildAbuse extends ReportReason {
    }

    public static class TL_inputReportReasonOther extends ReportReason {
    }

    /** Reports a chat, group or channel to the moderators for a reason with a comment. */
    public static class TL_account_reportPeer extends TLMethod<TLObject> {
        public InputPeer peer;
        public ReportReason reason;
        public String message;
    }

    /** Pins (or with unpin, unpins) one message of a chat. */
    public static class TL_messages_updatePinnedMessage extends TLMethod<Updates> {
        public int flags;
        public boolean silent;
        public boolean unpin;
        public boolean pm_oneside;
        public InputPeer peer;
        public int id;
    }

    /** A channel's boosts: its level, the boosts it has and needs for the next level, its boost link. */
    public static class TL_premium_boostsStatus extends TLObject {
        public int flags;
        public boolean my_boost;
        public int level;
        public int current_level_boosts;
        public int boosts;
        public int next_level_boosts;
        public String boost_url;
    }

    public static class TL_premium_getBoostsStatus extends TLMethod<TL_premium_boostsStatus> {
        public InputPeer peer;
    }

    /** One entry of a channel's admin log: who did what, when. */
    public static class TL_channelAdminLogEvent extends TLObject {
        public long id;
        public int date;
        public long user_id;
        public String action;
    }

    public static class TL_channels_adminLogResults extends TLObject {
        public ArrayList<TL_channelAdminLogEvent> events = new ArrayList<>();
        public ArrayList<Chat> chats = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
    }

    public static class TL_channels_getAdminLog extends TLMethod<TL_channels_adminLogResults> {
        public int flags;
        public InputChannel channel;
        public String q;
        public long max_id;
        public long min_id;
        public int limit;
    }

    /** Renames a quick reply shortcut. */
    public static class TL_messages_editQuickReplyShortcut extends TLMethod<TLObject> {
        public int shortcut_id;
        public String shortcut;
    }

    /** Changes a business chat link (its title, message). */
    public static class TL_account_editBusinessChatLink extends TLMethod<TL_businessChatLink> {
        public String slug;
        public TL_businessChatLink link;
    }

    /** A to-do list (its items as the message's text here). */
    public static class TL_messageMediaToDo extends MessageMedia {
    }

    /** Leaves a channel or supergroup. */
    public static class TL_channels_leaveChannel extends TLMethod<Updates> {
        public InputChannel channel;
    }

    /** Changes a forum topic: its title, icon, closed or hidden state (flags say which). */
    public static class TL_channels_editForumTopic extends TLMethod<Updates> {
        public int flags;
        public InputChannel channel;
        public int topic_id;
        public String title;
        public long icon_emoji_id;
        public boolean closed;
        public boolean hidden;
    }

    /** Lets a user message this account (or a channel's direct messages) without paying, refunding what they paid if asked. */
    public static class TL_account_toggleNoPaidMessagesException extends TLMethod<TLObject> {
        public int flags;
        public boolean refund_charged;
        public boolean require_payment;
        public InputPeer parent_peer;
        public InputUser user_id;
    }

    public static class TL_account_getPaidMessagesRevenue extends TLMethod<TL_account_paidMessagesRevenue> {
        public int flags;
        public InputPeer parent_peer;
        public InputUser user_id;
    }

    /** The Stars a user has paid to message this account. */
    public static class TL_account_paidMessagesRevenue extends TLObject {
        public long stars_amount;
    }

    /** Deletes a quick reply shortcut with its messages. */
    public static class TL_messages_deleteQuickReplyShortcut extends TLMethod<TLObject> {
        public int shortcut_id;
    }

    /** A photo as a request names it: its id and access hash. */
    public static class TL_inputPhoto extends TLObject {
        public long id;
        public long access_hash;
    }

    /** Reports a user's or chat's profile photo to the moderators for a reason with a comment. */
    public static class TL_account_reportProfilePhoto extends TLMethod<TLObject> {
        public InputPeer peer;
        public TL_inputPhoto photo_id;
        public ReportReason reason;
        public String message;
    }

    /** The permanent invite link of a chat; legacy_revoke_permanent makes a new one in its place. */
    public static class TL_messages_exportChatInvite extends TLMethod<ExportedChatInvite> {
        public int flags;
        public boolean legacy_revoke_permanent;
        public InputPeer peer;
    }

    /** The voters of a public poll, for one answer (flags 1: option given), a page of limit from offset. */
    public static class TL_messages_getPollVotes extends TLMethod<TL_messages_votesList> {
        public int flags;
        public InputPeer peer;
        public int id;
        public byte[] option;
        public String offset;
        public int limit;
    }

    /** One vote of a poll: who voted and when. */
    public static abstract class MessagePeerVote extends TLObject {
        public Peer peer;
        public int date;
    }

    public static class TL_messagePeerVote extends MessagePeerVote {
        public byte[] option;
    }

    public static class TL_messages_votesList extends TLObject {
        public int flags;
        public int count;
        public ArrayList<MessagePeerVote> votes = new ArrayList<>();
        public ArrayList<Chat> chats = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
        public String next_offset;
    }

    /** A restricted member (left: removed from the chat) with the rights taken from them. */
    public static class TL_channelParticipantBanned extends ChannelParticipant {
        public long user_id;
        public boolean left;
        public TL_chatBannedRights banned_rights;
    }

    /** A photo whose file was just uploaded. */
    public static class TL_inputMediaUploadedPhoto extends InputMedia {
        public InputFile file;
        public int ttl_seconds;
        public boolean spoiler;
    }

    /** A photo the server already holds, by id. */
    public static class TL_inputMediaPhoto extends InputMedia {
        public long id;
        public long access_hash;
        public int ttl_seconds;
        public boolean spoiler;
    }

    /** A new poll; for a quiz, the right answers' options. */
    public static class TL_inputMediaPoll extends InputMedia {
        public Poll poll;
        public ArrayList<byte[]> correct_answers = new ArrayList<>();
    }

    public static class TL_photo extends Photo {
    }

    public static class TL_contacts_exportContactToken extends TLMethod<TL_exportedContactToken> {
    }

    /** A reaction with a custom emoji, by its document id. */
    public static class TL_reactionCustomEmoji extends Reaction {
        public long document_id;
    }

    /** Asks for the sticker sets the account has installed (hash 0: always answer them). */
    public static class TL_messages_getAllStickers extends TLObject {
        public long hash;
    }

    public static class TL_stickerSet extends StickerSet {
    }

    public static class TL_inputStickerSetID extends InputStickerSet {
    }

    /** Removes a user from a basic group (the user themselves: leaves it); the answer is Updates. */
    public static class TL_messages_deleteChatUser extends TLMethod<Updates> {
        public boolean revoke_history;
        public long chat_id;
        public InputUser user_id;
    }

    /** Messages holding q in all chats of a folder (0 main, 1 archive), newest first. */
    public static class TL_messages_searchGlobal extends TLMethod<messages_Messages> {
        public int flags;
        public int folder_id;
        public String q;
        public MessagesFilter filter;
        public int min_date;
        public int max_date;
        public int offset_rate;
        public InputPeer offset_peer;
        public int offset_id;
        public int limit;
    }

    /** Adds a sticker set to the account's sets (archived: to the archived ones); the answer is a StickerSetInstallResult. */
    public static class TL_messages_installStickerSet extends TLMethod<messages_StickerSetInstallResult> {
        public InputStickerSet stickerset;
        public boolean archived;
    }

    public static abstract class messages_StickerSetInstallResult extends TLObject {
    }

    /** The set was added. */
    public static class TL_messages_stickerSetInstallResultSuccess extends messages_StickerSetInstallResult {
    }

    /** A message scheduled in a chat (it is sent at its date). */
    public static class TL_updateNewScheduledMessage extends Update {
    }

    /** A chat's scheduled messages, newest first (messages.messages). */
    public static class TL_messages_getScheduledHistory extends TLMethod<messages_Messages> {
        public InputPeer peer;
        public long hash;
    }

    /** Sends the given scheduled messages of a chat now; the answer is Updates. */
    public static class TL_messages_sendScheduledMessages extends TLMethod<Updates> {
        public InputPeer peer;
        public ArrayList<Integer> id = new ArrayList<>();
    }

    /** Drops the given scheduled messages of a chat; the answer is Updates. */
    public static class TL_messages_deleteScheduledMessages extends TLMethod<Updates> {
        public InputPeer peer;
        public ArrayList<Integer> id = new ArrayList<>();
    }

    /** Scheduled messages (ids in messages) that left a chat's scheduled list: sent or deleted. */
    public static class TL_updateDeleteScheduledMessages extends Update {
        public Peer peer;
    }

    /** Votes in a poll message: the chosen options (none takes the vote back); the answer holds the poll's new results. */
    public static class TL_messages_sendVote extends TLMethod<Updates> {
        public InputPeer peer;
        public int msg_id;
        public ArrayList<byte[]> options = new ArrayList<>();
    }

    /** A poll changed: its new results (and the poll itself when its options changed, else null). */
    public static class TL_updateMessagePoll extends Update {
        public int flags;
        public long poll_id;
        public Poll poll;
        public PollResults results;
    }

    /** A one-to-one call as the server knows it: waiting (requested, receive_date once the other side's device rings), running, or discarded with its reason and duration. */
    public static abstract class PhoneCall extends TLObject {
        public long id;
        public long access_hash;
        public int date;
        public long admin_id;
        public long participant_id;
        public boolean video;
        public int receive_date;
        public int start_date;
        public PhoneCallDiscardReason reason;
        public int duration;
    }

    public static class TL_phoneCallWaiting extends PhoneCall {
    }

    public static class TL_phoneCall extends PhoneCall {
    }

    public static class TL_phoneCallDiscarded extends PhoneCall {
    }

    public static class TL_inputPhoneCall extends TLObject {
        public long id;
        public long access_hash;
    }

    public static class TL_phone_phoneCall extends TLObject {
        public PhoneCall phone_call;
        public ArrayList<User> users = new ArrayList<>();
    }

    /** phone.requestCall: calls a user; the answer is the waiting call, its later states come as updatePhoneCall. */
    public static class TL_phone_requestCall extends TLMethod<TL_phone_phoneCall> {
        public boolean video;
        public InputUser user_id;
        public int random_id;
    }

    /** phone.discardCall: ends (or declines) a call after duration seconds; the answer holds the call's service message. */
    public static class TL_phone_discardCall extends TLMethod<Updates> {
        public boolean video;
        public TL_inputPhoneCall peer;
        public int duration;
        public PhoneCallDiscardReason reason;
    }

    /** A call changed state (the other side rang, answered or hung up). */
    public static class TL_updatePhoneCall extends Update {
        public PhoneCall phone_call;
    }

    /** A bot's answer to a callback button press: the notice it shows. */
    public static class TL_messages_botCallbackAnswer extends TLObject {
        public String message;
    }

    /** What an inline result sends: a text message. */
    public static abstract class BotInlineMessage extends TLObject {
        public String message;
        public ArrayList<MessageEntity> entities = new ArrayList<>();
    }

    public static class TL_botInlineMessageText extends BotInlineMessage {
    }

    /** An article result of an inline query. */
    public static class TL_botInlineResult extends BotInlineResult {
    }

    /** messages.getInlineBotResults: asks an inline bot for its results to query in peer. */
    public static class TL_messages_getInlineBotResults extends TLMethod<TL_messages_botResults> {
        public InputUser bot;
        public InputPeer peer;
        public String query;
        public String offset = "";
    }

    public static class TL_messages_botResults extends TLObject {
        public long query_id;
        public String next_offset;
        public ArrayList<BotInlineResult> results = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
    }

    /** messages.sendInlineBotResult: sends result id of inline query query_id to peer. */
    public static class TL_messages_sendInlineBotResult extends TLMethod<Updates> {
        public boolean silent;
        public InputPeer peer;
        public int reply_to_msg_id;
        public long random_id;
        public long query_id;
        public String id;
        public int schedule_date;
    }

    /** A chat theme, picked by its emoji. */
    public static class TL_theme extends TLObject {
        public long id;
        public String emoticon;
        public String title;
    }

    /** The chat themes; hash: the list the client holds (an equal one is answered with themesNotModified). */
    public static class TL_account_getChatThemes extends TLMethod<TLObject> {
        public long hash;
    }

    public static class TL_account_themes extends TLObject {
        public long hash;
        public ArrayList<TL_theme> themes = new ArrayList<>();
    }

    public static class TL_account_themesNotModified extends TLObject {
    }

    /** Sets a chat's theme by its emoji (empty: none), for both sides of the chat. */
    public static class TL_messages_setChatTheme extends TLMethod<Updates> {
        public InputPeer peer;
        public String emoticon;
    }

    // ---- group calls (voice chats) ----

    /** A chat's group call: its id and hash, how many take part, and the version its participant lists are at. */
    public static abstract class GroupCall extends TLObject {
        public long id;
        public long access_hash;
        public int participants_count;
        public String title;
        public boolean rtmp_stream;
        public int version;
        /** When a scheduled call starts (0: not scheduled). */
        public int schedule_date;
    }

    public static class TL_groupCall extends GroupCall {
    }

    /** A group call that has ended. */
    public static class TL_groupCallDiscarded extends GroupCall {
    }

    public static class TL_inputGroupCall extends InputGroupCall {
        public long id;
        public long access_hash;
    }

    /** One participant; left is set in the update that tells it left. */
    public static class TL_groupCallParticipant extends GroupCallParticipant {
        public int date;
        public boolean left;
    }

    public static class TL_phone_groupCall extends TLObject {
        public GroupCall call;
        public ArrayList<GroupCallParticipant> participants = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
        public ArrayList<Chat> chats = new ArrayList<>();
    }

    public static class TL_phone_groupParticipants extends TLObject {
        public int count;
        public int version;
        public ArrayList<GroupCallParticipant> participants = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
        public ArrayList<Chat> chats = new ArrayList<>();
    }

    /** phone.createGroupCall: starts a group call in a chat; the answer holds updateGroupCall. */
    public static class TL_phone_createGroupCall extends TLMethod<Updates> {
        public InputPeer peer;
        public int random_id;
        public String title;
    }

    /** phone.joinGroupCall: joins as join_as; the answer holds the own participant (updateGroupCallParticipants). */
    public static class TL_phone_joinGroupCall extends TLMethod<Updates> {
        public InputGroupCall call;
        public InputPeer join_as;
        public boolean muted;
    }

    public static class TL_phone_getGroupCall extends TLMethod<TL_phone_groupCall> {
        public InputGroupCall call;
        public int limit;
    }

    public static class TL_phone_getGroupParticipants extends TLMethod<TL_phone_groupParticipants> {
        public ArrayList<InputGroupCall> calls = new ArrayList<>();
        public int limit;
    }

    public static class TL_phone_leaveGroupCall extends TLMethod<Updates> {
        public InputGroupCall call;
    }

    /** phone.discardGroupCall: ends the call for everyone. */
    public static class TL_phone_discardGroupCall extends TLMethod<Updates> {
        public InputGroupCall call;
    }

    /** A chat's group call started, changed or ended. */
    public static class TL_updateGroupCall extends Update {
        public long chat_id;
        public GroupCall call;
    }

    /** Participants of a group call joined, changed or left. */
    public static class TL_updateGroupCallParticipants extends Update {
        public InputGroupCall call;
        public ArrayList<GroupCallParticipant> participants = new ArrayList<>();
        public int version;
    }

    /** channels.getFullChannel: a channel's or supergroup's full info (as messages.chatFull). */
    public static class TL_channels_getFullChannel extends TLMethod<TL_messages_chatFull> {
        public InputChannel channel;
    }

    public static class TL_channelFull extends ChatFull {
    }

    /** A basic group's new title. */
    public static class TL_messages_editChatTitle extends TLMethod<Updates> {
        public long chat_id;
        public String title;
    }

    /** A channel's or supergroup's new title. */
    public static class TL_channels_editTitle extends TLMethod<Updates> {
        public InputChannel channel;
        public String title;
    }

    /** A group's or channel's new description. */
    public static class TL_messages_editChatAbout extends TLMethod<TLObject> {
        public InputPeer peer;
        public String about;
    }

    /** Whether a channel may take the username: boolTrue, or an error (USERNAME_INVALID, USERNAME_OCCUPIED). */
    public static class TL_channels_checkUsername extends TLMethod<TLObject> {
        public InputChannel channel;
        public String username;
    }

    /** A channel's new public username; empty makes it private. */
    public static class TL_channels_updateUsername extends TLMethod<TLObject> {
        public InputChannel channel;
        public String username;
    }

    /** Links a channel to its discussion group (group TL_inputChannelEmpty: unlinks it). */
    public static class TL_channels_setDiscussionGroup extends TLMethod<TLObject> {
        public InputChannel broadcast;
        public InputChannel group;
    }

    public static class TL_inputChannelEmpty extends InputChannel {
    }

    /** One page of a channel's participants of a kind (filter). */
    public static class TL_channels_getParticipants extends TLMethod<TLObject> {
        public InputChannel channel;
        public ChannelParticipantsFilter filter;
        public int offset;
        public int limit;
        public long hash;
    }

    public static abstract class ChannelParticipantsFilter extends TLObject {
        public String q;
    }

    public static class TL_channelParticipantsRecent extends ChannelParticipantsFilter {
    }

    public static class TL_channelParticipantsAdmins extends ChannelParticipantsFilter {
    }

    public static class TL_channelParticipantsBanned extends ChannelParticipantsFilter {
    }

    public static class TL_channelParticipantsKicked extends ChannelParticipantsFilter {
    }

    public static class TL_channels_channelParticipants extends TLObject {
        public int count;
        public ArrayList<ChannelParticipant> participants = new ArrayList<>();
        public ArrayList<Chat> chats = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
    }

    /** A new bot of the signed-in user: the bot's user, or an error (USERNAME_INVALID, USERNAME_OCCUPIED). */
    public static class TL_bots_createBot extends TLMethod<TLObject> {
        public String name;
        public String username;
    }
}
