/*
 * Converts poll texts to and from a JSON string for translation, and keeps one translation record
 * per poll message in a single MMKV store reached through a lazily created singleton.
 * mergeTextsToJson packs a request's texts into one JSON object, and parseTranslatedText turns
 * such JSON back into entries typed "poll_title" and "poll_answers". aggregatePollMessages groups
 * typed entries by message id into PollMessage objects. assemblePollData rebuilds polls from those
 * groups, writes the translated texts into the message's poll media, and stores PollData records.
 * Records use the key "poll_data" + dialogId + "_" + messageId, and deleteMessages, clearPollData
 * and syncTranslateTextFlag read or remove them.
 */
package org.telegram.messenger;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.mmkv.MmkvLibLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

public class PollStorageManager {
    /**
     * Store opened by name through MmkvLibLoader; every load, save and clear in this class goes
     * through this one instance.
     */
    private final MMKV mmkv = MmkvLibLoader.getMMKV(MMKV_POLL_STORAGE);
    private static final String MMKV_POLL_DATA_KEY = "poll_data";
    private static final String MMKV_POLL_STORAGE = "poll_storage";
    /**
     * Lazily created shared instance returned by getInstance.
     */
    private static PollStorageManager mPollStorageManager;

    /**
     * Unlike Map.computeIfAbsent, the default value is built by the caller before the call even
     * when it is not used, and a key mapped to null counts as absent and is overwritten.
     */
    public static <K, V> V computeIfAbsent(Map<K, V> map, K key, V value) {
        V existingValue = map.get(key);
        if (existingValue == null) {
            map.put(key, value);
            return value;
        } else {
            return existingValue;
        }
    }

    /**
     * Uses containsKey, so a key already present keeps its first value even if that value is null;
     * aggregatePollMessages relies on this to keep the first position seen for a message id.
     */
    public static <K, V> void putIfAbsent(Map<K, V> map, K key, V value) {
        if (!map.containsKey(key)) {
            map.put(key, value);
        }
    }


    /**
     * Backslashes are doubled first so that the backslashes added by the later replacements are
     * not doubled again; for example a"b becomes a\"b. Only the listed characters are escaped.
     */
    private String escapeJsonString(String input) {
        return input.replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\b", "\\b")
                .replace("\f", "\\f")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\t", "\\t");
    }


    /**
     * Checks the instance twice, once without and once inside the class lock, so only the first
     * callers pay for locking and at most one instance is created under the lock.
     */
    public static PollStorageManager getInstance() {
        if (mPollStorageManager == null) {
            synchronized (PollStorageManager.class) {
                if (mPollStorageManager == null) {
                    mPollStorageManager = new PollStorageManager();
                }
            }
        }
        return mPollStorageManager;
    }

    /**
     * One grouped item: either a plain text kept in entities, or a poll whose question and answers
     * were collected from several typed entries.
     */
    public class PollMessage extends TLObject {
        public int messageId;
        public TLRPC.TL_textWithEntities entities = new TLRPC.TL_textWithEntities();
        public TLRPC.TL_textWithEntities question = new TLRPC.TL_textWithEntities();
        public ArrayList<TLRPC.PollAnswer> answers = new ArrayList<>();
    }

    /**
     * Replaces the text of the request's first entry with a JSON object built from all entries, so
     * the list must hold at least one entry. For example, entries "Hi", a poll_title "Q?", and
     * poll_answers "A" and "B" yield {"mainText": "Hi", "pollQuestion": "Q?", "pollAnswers": ["A",
     * "B"]}. Entry 0 only ever supplies mainText, and only if its text is non-empty.
     */
    public void mergeTextsToJson(TLRPC.TL_messages_translateText translateText) {
        TLRPC.TL_textWithEntities mainText = translateText.text.get(0);

        StringBuilder jsonBuilder = new StringBuilder();
        jsonBuilder.append("{");

        if (!TextUtils.isEmpty(mainText.text)) {
            jsonBuilder.append("\"mainText\": \"");
            jsonBuilder.append(escapeJsonString(mainText.text));
            jsonBuilder.append("\", ");
        }

        // Stays true until the first answer is written; it decides between opening the array and
        // writing a separator, and whether a closing bracket is needed.
        boolean multiType = true;
        // Titles are written in a separate pass before answers, so the question key comes first
        // whatever the entry order.
        for (int i = 1; i < translateText.text.size(); i++) {
            TLRPC.TL_textWithEntities entity = translateText.text.get(i);
            if ("poll_title".equals(entity.type)) {
                jsonBuilder.append("\"pollQuestion\": \"");
                jsonBuilder.append(escapeJsonString(entity.text));
                jsonBuilder.append("\", ");
            }
        }

        for (int i = 1; i < translateText.text.size(); i++) {
            TLRPC.TL_textWithEntities entity = translateText.text.get(i);
            if ("poll_answers".equals(entity.type)) {
                if (multiType) {
                    jsonBuilder.append("\"pollAnswers\": [");
                    multiType = false;
                } else {
                    jsonBuilder.append(", ");
                }
                jsonBuilder.append("\"");
                jsonBuilder.append(escapeJsonString(entity.text));
                jsonBuilder.append("\"");
            }
        }

        if (!multiType) {
            jsonBuilder.append("]");
        }

        jsonBuilder.append("}");

        mainText.text = jsonBuilder.toString();
    }

    /**
     * Reads the pollQuestion string and the pollAnswers array and ignores mainText. If parsing
     * fails partway, the entries added before the failure are still returned, so a missing
     * pollAnswers key gives a list holding only the question.
     */
    public ArrayList<TLRPC.TL_textWithEntities> parseTranslatedText(String translatedText) {
        ArrayList<TLRPC.TL_textWithEntities> entities = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(translatedText);
            String question = jsonObject.getString("pollQuestion");
            TLRPC.TL_textWithEntities questionEntity = new TLRPC.TL_textWithEntities();
            questionEntity.type = "poll_title";
            questionEntity.text = question;
            entities.add(questionEntity);

            JSONArray answersArray = jsonObject.getJSONArray("pollAnswers");
            for (int i = 0; i < answersArray.length(); i++) {
                String answer = answersArray.getString(i);
                TLRPC.TL_textWithEntities answerEntity = new TLRPC.TL_textWithEntities();
                answerEntity.type = "poll_answers";
                answerEntity.text = answer;
                entities.add(answerEntity);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return entities;
    }

    /**
     * Plain entries with an empty type become single items in input order. Poll entries sharing a
     * message id merge into one PollMessage, whose answers follow input order and whose entities
     * ends as the last merged entry. Each merged poll is then placed at the position recorded for
     * its id, or appended.
     */
    public List<PollMessage> aggregatePollMessages(List<TLRPC.TL_textWithEntities> messages) {
        List<TLRPC.TL_textWithEntities> nonPollMessages = new LinkedList<>();
        List<TLRPC.TL_textWithEntities> pollMessages = new LinkedList<>();
        Map<Integer, PollMessage> pollMap = new LinkedHashMap<>();
        final List<PollMessage> result = new LinkedList<>();
        Map<Integer, Integer> messagePositions = new HashMap<>();
        Map<Integer, Boolean> handledPollIds = new HashMap<>();

        // Entries with empty text are dropped entirely. All others go to nonPollMessages. The
        // first poll-typed entry of each non-zero id records its index in pollMessages through
        // messagePositions.
        for (int i = 0; i < messages.size(); i++) {
            TLRPC.TL_textWithEntities message = messages.get(i);
            if (TextUtils.isEmpty(message.text)) {
                continue;
            }
            nonPollMessages.add(message);
            if (message.messageId != 0 && !handledPollIds.containsKey(message.messageId) && !TextUtils.isEmpty(message.type) && message.type.startsWith("poll")) {
                pollMessages.add(message);
                handledPollIds.put(message.messageId, true);
                putIfAbsent(messagePositions, message.messageId, pollMessages.size() - 1);
            } else if (message.messageId == 0) {
                pollMessages.add(message);
            }
        }

        for (int i = 0; i < nonPollMessages.size(); i++) {
            TLRPC.TL_textWithEntities message = nonPollMessages.get(i);
            if (message.type.isEmpty() && !TextUtils.isEmpty(message.text)) {
                PollMessage nonPollMessage = new PollMessage();
                nonPollMessage.messageId = message.messageId;
                nonPollMessage.entities = message;
                result.add(nonPollMessage);
            } else if (!TextUtils.isEmpty(message.type) && message.type.startsWith("poll")) {
                // pollMap is a LinkedHashMap, so grouped polls are later inserted in the order
                // their ids were first seen.
                PollMessage pollMessage = PollStorageManager.computeIfAbsent(pollMap, message.messageId, new PollMessage());
                pollMessage.messageId = message.messageId;
                pollMessage.entities = message;
                switch (message.type) {
                    case "poll_answers":
                        TLRPC.PollAnswer pollAnswer = new TLRPC.PollAnswer();
                        pollAnswer.text.text = message.text;
                        pollMessage.answers.add(pollAnswer);
                        break;
                    case "poll_title":
                        pollMessage.question.text = message.text;
                        break;
                }
            }
        }

        for (PollMessage pollMessage : pollMap.values()) {
            Integer index = messagePositions.get(pollMessage.messageId);
            if (index != null) {
                // The recorded index counts positions in pollMessages rather than in result, so it
                // is only used while it fits within result. For example, with two plain items
                // already in result, an index of 0 puts the poll first, while an index of 5
                // appends it.
                if (index < 0 || index > result.size()) {
                    result.add(pollMessage);
                } else {
                    result.add(index, pollMessage);
                }
            } else {
                result.add(pollMessage);
            }
        }

        return result;
    }


    /**
     * Records the original question under language and the translated one under toLanguage, then
     * shows the translation in messageMediaPoll. Answers are handled only when both polls have the
     * same non-zero number of answers. In that case the record is saved only once it holds an
     * original language, a question and answers, and the message's media is replaced. When the
     * answer counts differ, the question is still overwritten but nothing is saved.
     */
    public void appendPollData(PollData pollData, final String language, TLRPC.TL_messageMediaPoll messageMediaPoll, final String toLanguage, TLRPC.TL_messageMediaPoll message, MessageObject messageObject) {
        // Add the question translations
        pollData.questionTranslations.put(language, messageMediaPoll.poll.question.text);
        pollData.questionTranslations.put(toLanguage, message.poll.question.text);
        messageMediaPoll.poll.question.text = message.poll.question.text;

        // Add the answer translations
        if (messageMediaPoll.poll.answers != null && messageMediaPoll.poll.answers.size() > 0 &&
                message.poll.answers != null && message.poll.answers.size() > 0) {

            if (messageMediaPoll.poll.answers.size() == message.poll.answers.size()) {
                List<String> answerTexts = new LinkedList<>();
                for (int k = 0; k < messageMediaPoll.poll.answers.size(); k++) {
                    answerTexts.add(messageMediaPoll.poll.answers.get(k).text.text);
                    // Translated answers are appended to pollData.answers, and that same list
                    // object is stored below as the toLanguage entry of answerTranslations.
                    pollData.answers.add(message.poll.answers.get(k).text.text);
                    messageMediaPoll.poll.answers.get(k).text.text = message.poll.answers.get(k).text.text;
                }

                pollData.translateTolLanguage = toLanguage;
                pollData.answerTranslations.put(toLanguage, pollData.answers);
                pollData.answerTranslations.put(language, answerTexts);
                if (!TextUtils.isEmpty(pollData.originalLanguage) &&
                        !TextUtils.isEmpty(pollData.question) &&
                        pollData.answers.size() > 0 &&
                        pollData.answerTranslations.size() > 0 &&
                        pollData.answerTranslations.size() > 0) {
                    savePollData(pollData);
                }

                messageObject.messageOwner.media = messageMediaPoll;
            }
        }
    }


    /**
     * For each grouped item with a question and at least one answer, builds a new poll from the
     * translated texts and applies it to the message's current poll. With a stored record, the
     * record is updated and saved here. Without one, a new record is filled in after language
     * detection by appendPollData. Plain text items have no answers and are skipped.
     */
    public void assemblePollData(MessageObject messageObject, String toLang, final List<PollMessage> messages, int translatedFlag) {
        TLRPC.TL_messageMediaPoll messageMediaPoll;
        for (int i = 0, n = messages.size(); i < n; i++) {
            if (messages.get(i).question == null || messages.get(i).answers == null || messages.get(i).answers.size() <= 0) {
                continue;
            }

            messageMediaPoll = new TLRPC.TL_messageMediaPoll();
            messageMediaPoll.poll = new TLRPC.TL_poll();
            messageMediaPoll.poll.question = new TLRPC.TL_textWithEntities();
            messageMediaPoll.poll.question.text = messages.get(i).question.text;

            for (int k = 0; k < messages.get(i).answers.size(); k++) {
                TLRPC.PollAnswer answer = new TLRPC.TL_pollAnswer();
                answer.text = new TLRPC.TL_textWithEntities();
                answer.text.text = messages.get(i).answers.get(k).text.text;
                messageMediaPoll.poll.answers.add(answer);
            }

            if (messageObject.messageOwner != null && MessageObject.getMedia(messageObject.messageOwner) instanceof TLRPC.TL_messageMediaPoll) {
                TLRPC.TL_messageMediaPoll pollMessage = (TLRPC.TL_messageMediaPoll) MessageObject.getMedia(messageObject.messageOwner);
                if (pollMessage != null && pollMessage.poll != null) {
                    PollData pollData = loadPollData(messageObject.getDialogId(), messageObject.getId());
                    if (pollData != null) {
                        if (pollMessage.poll.question != null && messageMediaPoll.poll.question != null) {
                            pollMessage.poll.question.text = messageMediaPoll.poll.question.text;
                            if (!TextUtils.isEmpty(messageMediaPoll.poll.question.text)) {
                                // -1 keeps the stored flag unchanged
                                int flagNew = -1;
                                if (!pollData.translateTolLanguage.equals(toLang) || (translatedFlag & 0x00000001) != 0) {
                                    flagNew = translatedFlag & 0x00000001;
                                }

                                // An existing translation in the same target language is kept
                                // while the stored flag's bit 0 is set.
                                if ((pollData.translatedTextFlag & 1) == 0 || !pollData.translateTolLanguage.equals(toLang)) {
                                    pollData.questionTranslations.put(toLang, messageMediaPoll.poll.question.text);
                                }

                                // Detection runs on the stored original question and reports
                                // through the callback. The record is saved again only when the
                                // detected language differs from the stored one.
                                LanguageDetector.detectLanguage(pollData.question, detectLang -> {
                                    if (!detectLang.equals(pollData.originalLanguage)) {
                                        pollData.originalLanguage = detectLang;
                                        pollData.isMyMessage = true;
                                        savePollData(pollData);
                                    }
                                }, e -> FileLog.e("mlkit: failed to detect language in message"));

                                if (pollMessage.poll.answers != null && pollMessage.poll.answers.size() > 0 &&
                                        messageMediaPoll.poll.answers != null && messageMediaPoll.poll.answers.size() > 0) {

                                    // Answers are copied by index, so they are applied only when
                                    // both polls have the same number of answers.
                                    if (pollMessage.poll.answers.size() == messageMediaPoll.poll.answers.size()) {
                                        List<String> answerTexts = new LinkedList<>();
                                        for (int k = 0; k < pollMessage.poll.answers.size(); k++) {
                                            answerTexts.add(messageMediaPoll.poll.answers.get(k).text.text);
                                            pollMessage.poll.answers.get(k).text.text = messageMediaPoll.poll.answers.get(k).text.text;
                                        }

                                        if ((pollData.translatedTextFlag & 1) == 0 || !pollData.translateTolLanguage.equals(toLang)) {
                                            pollData.translateTolLanguage = toLang;
                                            pollData.answerTranslations.put(toLang, answerTexts);
                                        }

                                        // The stored flag is written only when flagNew was set
                                        // above; -1 leaves it as it was.
                                        if (flagNew != -1) {
                                            pollData.translatedTextFlag = flagNew;
                                        }
                                        savePollData(pollData);

                                        messageObject.messageOwner.media = pollMessage;
                                    }
                                }
                            }
                        }
                    } else {
                        PollData newPollData = new PollData();
                        newPollData.dialogId = messageObject.getDialogId();
                        newPollData.messageId = messageObject.getId();
                        // Only bit 0 of translatedFlag is kept, and it is stored only when set.
                        int limitFlag = translatedFlag & 0x00000001;
                        if (limitFlag != 0) {
                            newPollData.translatedTextFlag = limitFlag;
                        }

                        // The lambda below needs an effectively final variable, and
                        // messageMediaPoll is reassigned on every loop pass, so the current poll
                        // is copied here.
                        TLRPC.TL_messageMediaPoll finalMessageMediaPoll = messageMediaPoll;
                        if (pollMessage.poll.question != null && messageMediaPoll.poll.question != null) {
                            // The question comes from the message's current poll, which this
                            // branch has not overwritten, so the record stores the text in the
                            // language being translated from.
                            newPollData.question = pollMessage.poll.question.text;
                            if (TextUtils.isEmpty(messageMediaPoll.poll.question.text)) {
                                continue;
                            }
                            // The detected language becomes both the record's original language
                            // and the source language passed to appendPollData.
                            LanguageDetector.detectLanguage(newPollData.question, detectLang -> {
                                newPollData.originalLanguage = detectLang;
                                newPollData.isMyMessage = true;
                                appendPollData(newPollData, detectLang, pollMessage, toLang, finalMessageMediaPoll, messageObject);
                            }, e -> FileLog.e("mlkit: failed to detect language in message"));
                        }
                    }
                }
            }
        }
    }


    /**
     * Builds the key from the prefix, dialog id, an underscore and the message id; for example,
     * dialog -100123 and message 45 give "poll_data-100123_45". A missing key is read as an empty
     * string, and the method returns null whenever fromJSONString reports failure.
     */
    public PollData loadPollData(long dialogId, int messageId) {
        final String key = new StringBuilder()
                .append(MMKV_POLL_DATA_KEY)
                .append(dialogId)
                .append("_")
                .append(messageId).toString();

        String jsonData = mmkv.decodeString(key, "");
        PollData pollData = new PollData();
        if (pollData.fromJSONString(jsonData)) {
            return pollData;
        } else {
            return null;
        }
    }

    /**
     * Uses the same key layout as loadPollData. When toJSONString returns null, nothing is written
     * and any earlier stored value stays.
     */
    public void savePollData(PollData pollData) {
        final String key = new StringBuilder()
                .append(MMKV_POLL_DATA_KEY)
                .append(pollData.dialogId)
                .append("_")
                .append(pollData.messageId).toString();

        String jsonData = pollData.toJSONString();
        if (jsonData != null) {
            mmkv.encode(key, jsonData);
        }
    }

    public void clearPollData(long dialogId, int messageId) {
        final String key = new StringBuilder()
                .append(MMKV_POLL_DATA_KEY)
                .append(dialogId)
                .append("_")
                .append(messageId).toString();

        if (mmkv.containsKey(key)){
            mmkv.removeValueForKey(key);
        }
    }

    /**
     * Only positive ids are cleared. Any exception is logged and ends the loop, so ids after a
     * failing one, such as a null element, are left in storage.
     */
    public void deleteMessages(ArrayList<Integer> messages, long dialogId) {
        try {
            for (int i = 0; i < messages.size(); i++) {
                Integer id = messages.get(i);
                if (id.intValue() > 0) {
                    clearPollData(dialogId, id);
                }
            }
        } catch (Exception e) {
            Log.e("deleteMessages", "deleteMessages: " + e.getLocalizedMessage());
        }
    }

    /**
     * Copies bit 0 of the stored flag into the message's flag and keeps its other bits. For
     * example, an owner flag of 0b110 with a stored flag of 1 becomes 0b111. Messages without a
     * stored record are left unchanged.
     */
    public void syncTranslateTextFlag(MessageObject message) {
        if (message.isPoll()) {
            PollData pollData = loadPollData(message.getDialogId(), message.getId());
            if (pollData != null) {
                message.messageOwner.translatedTextFlag = (message.messageOwner.translatedTextFlag & ~0x00000001)
                        | (pollData.translatedTextFlag & 0x00000001);
            }
        }
    }
}
