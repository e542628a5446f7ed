package app.cache.format;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Message helpers of the download and play-history records (the MessageDbUtils these import; the
 * top-level functions of MessageDbUtils.kt read the messenger's SQLite store).
 */
public final class MessageDbUtils {
    private MessageDbUtils() {
    }

    /**
     * The message messageId of dialog dialogId among the messages the selected account has loaded,
     * or null when it is not loaded.
     */
    public static TLRPC.Message loadMessage(int messageId, long dialogId) {
        ArrayList<MessageObject> loaded = MessagesController.getInstance(UserConfig.selectedAccount).dialogMessage.get(dialogId);
        if (loaded == null) {
            return null;
        }
        for (MessageObject messageObject : loaded) {
            if (messageObject != null && messageObject.getId() == messageId) {
                return messageObject.messageOwner;
            }
        }
        return null;
    }

    /** A name for a video that has none: the localized "Video", an underscore and the time (yyyyMMddHHmmss). */
    public static String buildVideoFileName(long uDate) {
        return LocaleController.getString("AttachVideo", R.string.AttachVideo) + "_"
                + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(uDate));
    }
}
