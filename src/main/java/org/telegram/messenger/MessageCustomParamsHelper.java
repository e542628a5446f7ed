package org.telegram.messenger;

import org.telegram.tgnet.NativeByteBuffer;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

/**
 * A message's local-only params (its voice transcription, detected language, translation and
 * summary), which the message store keeps in the custom_params column next to the message row.
 */
public class MessageCustomParamsHelper {

    /** The stored form of the params: public fields, written and read by TLObject's defaults. */
    public static class Params extends TLObject {
        public String voiceTranscription;
        public boolean voiceTranscriptionFinal;
        public boolean voiceTranscriptionOpen;
        public long voiceTranscriptionId;
        public String originalLanguage;
        public String translatedToLanguage;
        public TLRPC.TL_textWithEntities translatedText;
        public int translatedTextFlag;
        public boolean summarizedOpen;
        public TLRPC.TL_textWithEntities summaryText;
        public TLRPC.TL_textWithEntities translatedSummaryText;
        public String translatedSummaryLanguage;
    }

    /** True when the message has none of the params set. */
    public static boolean isEmpty(TLRPC.Message message) {
        return message.voiceTranscription == null && !message.voiceTranscriptionOpen && message.voiceTranscriptionId == 0
                && message.originalLanguage == null && message.translatedToLanguage == null && message.translatedText == null
                && !message.summarizedOpen && message.summaryText == null && message.translatedSummaryText == null
                && message.translatedSummaryLanguage == null;
    }

    /** The message's params as a buffer for custom_params, or null when it has none. */
    public static NativeByteBuffer writeLocalParams(TLRPC.Message message) {
        if (message == null || isEmpty(message)) {
            return null;
        }
        Params params = new Params();
        params.voiceTranscription = message.voiceTranscription;
        params.voiceTranscriptionFinal = message.voiceTranscriptionFinal;
        params.voiceTranscriptionOpen = message.voiceTranscriptionOpen;
        params.voiceTranscriptionId = message.voiceTranscriptionId;
        params.originalLanguage = message.originalLanguage;
        params.translatedToLanguage = message.translatedToLanguage;
        params.translatedText = message.translatedText;
        params.translatedTextFlag = message.translatedTextFlag;
        params.summarizedOpen = message.summarizedOpen;
        params.summaryText = message.summaryText;
        params.translatedSummaryText = message.translatedSummaryText;
        params.translatedSummaryLanguage = message.translatedSummaryLanguage;
        NativeByteBuffer data = new NativeByteBuffer(params.getObjectSize());
        params.serializeToStream(data);
        return data;
    }

    /** Sets the params stored in data (as writeLocalParams made it) on the message. */
    public static void readLocalParams(TLRPC.Message message, NativeByteBuffer data) {
        if (message == null || data == null) {
            return;
        }
        data.readInt32(false);
        Params params = new Params();
        params.readParams(data, false);
        message.voiceTranscription = params.voiceTranscription;
        message.voiceTranscriptionFinal = params.voiceTranscriptionFinal;
        message.voiceTranscriptionOpen = params.voiceTranscriptionOpen;
        message.voiceTranscriptionId = params.voiceTranscriptionId;
        message.originalLanguage = params.originalLanguage;
        message.translatedToLanguage = params.translatedToLanguage;
        message.translatedText = params.translatedText;
        message.translatedTextFlag = params.translatedTextFlag;
        message.summarizedOpen = params.summarizedOpen;
        message.summaryText = params.summaryText;
        message.translatedSummaryText = params.translatedSummaryText;
        message.translatedSummaryLanguage = params.translatedSummaryLanguage;
    }
}
