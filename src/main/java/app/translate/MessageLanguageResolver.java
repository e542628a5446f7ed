/*
 * Works out which language each incoming message is written in and which language dominates a
 * dialog. addVote either starts detection through LanguageDetectorQueue or, once a code is known,
 * counts it once per message id in per-dialog tallies. The detection callbacks store the code (or
 * "und") on the message, persist it and call addVote again. resolveLanguage reads a dialog's
 * tallies, uses VoteTracker to find the two most frequent language ids, and maps them back to
 * codes through languageIds. clearVotes resets counts and seen ids but keeps the code-to-id table.
 */
package app.translate;

import android.text.TextUtils;
import android.util.SparseIntArray;

import java.util.Objects;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserConfig;

public abstract class MessageLanguageResolver {
    /**
     * Gives each distinct language code a dense id in arrival order, because the id is the map
     * size at insertion: the first code gets 0, the next new one gets 1.
     */
    private static final HashMap<String, Integer> languageIds = new HashMap<>();
    private static final HashMap<Long, SparseIntArray> languageCountsByDialog = new HashMap<>();
    private static final HashMap<Long, Set<Integer>> messageIdsByDialog = new HashMap<>();
    // Reused key for pending-detection lookups
    private static final TranslationKey detectionKey = new TranslationKey(0, 0, 1);

    /**
     * Fills in the language only while it is still unset, so a code already stored on the message
     * is kept. With track set, it re-enters addVote, which now finds the code and counts it.
     */
    private static void applyLanguage(MessageObject messageObject, MessagesStorage storage, boolean track, String language) {
        if (messageObject.messageOwner.originalLanguage == null) {
            if (language == null) {
                messageObject.messageOwner.originalLanguage = "und";
            } else {
                messageObject.messageOwner.originalLanguage = language;
            }
            if (storage != null) {
                storage.updateMessageCustomParams(messageObject.getDialogId(), messageObject.messageOwner);
            }
        }
        if (track) {
            addVote(messageObject, storage, true);
        }
        NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.resolveLanguage, messageObject);
    }

    /**
     * Returns true only when it started a detection; counting a known language and every skipped
     * case return false. Outgoing, empty or null messages are never detected or counted.
     */
    public static boolean addVote(MessageObject messageObject, MessagesStorage storage, boolean track) {
        if (messageObject == null || messageObject.messageOwner == null || TextUtils.isEmpty(messageObject.messageOwner.message) || messageObject.isOutOwner()) {
            return false;
        }
        TranslationKey key = new TranslationKey(messageObject.getDialogId(), messageObject.getId(), 1);
        if (messageObject.messageOwner.originalLanguage == null) {
            LanguageDetectorQueue.detectAsync(
                    key,
                    messageObject.getLanguageDetectorContent(),
                    s -> applyLanguage(messageObject, storage, track, s),
                    e -> markUndetermined(messageObject, storage, track, e)
            );
            return true;
        }
        if (track) {
            Set<Integer> ids = messageIdsByDialog.get(messageObject.getDialogId());
            if (ids == null) {
                messageIdsByDialog.put(messageObject.getDialogId(), ids = new HashSet<>());
            }
            // A message id already counted for this dialog is ignored, so repeated calls for the
            // same message add at most one vote.
            if (ids.contains(messageObject.getId())) {
                return false;
            }
            ids.add(messageObject.getId());
            Integer i = languageIds.get(messageObject.messageOwner.originalLanguage);
            if (i == null) {
                languageIds.put(messageObject.messageOwner.originalLanguage, i = languageIds.size());
            }
            SparseIntArray languages = languageCountsByDialog.get(messageObject.getDialogId());
            if (languages == null) {
                languageCountsByDialog.put(messageObject.getDialogId(), languages = new SparseIntArray());
            }
            languages.put(i, languages.get(i, 0) + 1);
        }
        return false;
    }

    public static void clearVotes() {
        languageCountsByDialog.clear();
        messageIdsByDialog.clear();
    }

    public static String getLanguage(long dialogId) {
        return resolveLanguage(dialogId, null);
    }

    public static int getMessageCount(long dialogId) {
        Set<Integer> messageIds = messageIdsByDialog.get(dialogId);
        return messageIds == null ? 0 : messageIds.size();
    }

    /**
     * Returns the most frequent code unless it is "und" or equal to fallback, then the runner-up
     * under the same test, otherwise fallback. A dialog with no tallies returns fallback at once.
     */
    public static String resolveLanguage(long dialogId, String fallback) {
        SparseIntArray languages = languageCountsByDialog.get(dialogId);
        if (languages == null) {
            return fallback;
        }
        VoteTracker voteTracker = new VoteTracker();
        for (int i = 0; i < languages.size(); i++) {
            voteTracker.selectSlot(languages.valueAt(i));
            if (voteTracker.hasPendingSlot()) {
                voteTracker.addEntry(languages.valueAt(i), languages.keyAt(i));
            }
        }
        // Example: counts {0:3, 1:5, 2:4} fill the slots as [MIN,3], then [5,3], then [5,4]. The
        // winner is slot 0 with id 1, and the runner-up is id 2.
        int of = voteTracker.getWinner();
        int topLanguageId1 = voteTracker.getKey(of);
        int topLanguageId2 = voteTracker.getKey(voteTracker.getOtherSlot(of));

        // Integer.MIN_VALUE marks an unused slot, so found is how many ids still need a code; the
        // scan over languageIds stops once all of them are matched.
        int found = (topLanguageId1 != Integer.MIN_VALUE ? 1 : 0) + (topLanguageId2 != Integer.MIN_VALUE ? 1 : 0);
        String topLanguage1 = fallback, topLanguage2 = fallback;
        if (found > 0) {
            for (Map.Entry<String, Integer> entry : languageIds.entrySet()) {
                if (Integer.valueOf(topLanguageId1).equals(entry.getValue())) {
                    topLanguage1 = entry.getKey();
                } else if (Integer.valueOf(topLanguageId2).equals(entry.getValue())) {
                    topLanguage2 = entry.getKey();
                } else {
                    continue;
                }
                found--;
                if (found <= 0) {
                    break;
                }
            }
        }
        if (!Objects.equals(topLanguage1, fallback) && !Objects.equals(topLanguage1, "und")) {
            return topLanguage1;
        }
        if (!Objects.equals(topLanguage2, fallback) && !Objects.equals(topLanguage2, "und")) {
            return topLanguage2;
        }
        return fallback;
    }

    public static boolean isDetectionPending(MessageObject messageObject) {
        // Reuses one static key, overwriting its ids instead of allocating a new one; its third
        // constructor value matches the 1 that addVote uses.
        TranslationKey translationKey = detectionKey;
        translationKey.dialogId = messageObject.getDialogId();
        translationKey.messageId = messageObject.getId();
        return LanguageDetectorQueue.isPending(translationKey);
    }

    /**
     * Handles a failed detection like applyLanguage, marking the message "und" if still unset, so
     * addVote counts it under that code and does not detect it again.
     */
    private static void markUndetermined(MessageObject messageObject, MessagesStorage storage, boolean track, Exception e) {
        if (messageObject.messageOwner.originalLanguage == null) {
            messageObject.messageOwner.originalLanguage = "und";
            if (storage != null) {
                storage.updateMessageCustomParams(messageObject.getDialogId(), messageObject.messageOwner);
            }
        }
        if (track) {
            addVote(messageObject, storage, true);
        }
        NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.resolveLanguage, messageObject);
    }

    // Keeps the two highest counts seen so far together with their language ids
    private static class VoteTracker {
        /**
         * Slots start at Integer.MIN_VALUE so any real count beats an empty slot.
         */
        private final int[] counts = new int[]{Integer.MIN_VALUE, Integer.MIN_VALUE};
        private final int[] keys = new int[]{Integer.MIN_VALUE, Integer.MIN_VALUE};

        private int pendingSlot = -1;
        private int lastSlot = -1;

        VoteTracker() {
        }

        int getKey(int index) {
            return keys[index];
        }

        /**
         * When the counts tie, the slot written most recently wins, or slot 0 if nothing was
         * stored; otherwise the larger count wins. Example: counts 2 then 2 give slots [2,2] with
         * slot 0 written last, so the second id wins.
         */
        int getWinner() {
            return counts[0] == counts[1] ? (lastSlot == -1 ? 0 : lastSlot) : (counts[0] <= counts[1] ? 1 : 0);
        }

        int getOtherSlot(int slot) {
            return (slot + 1) % 2;
        }

        boolean hasPendingSlot() {
            return pendingSlot != -1;
        }

        /**
         * Has an effect only after selectSlot chose a slot, and clears that choice so each
         * selection stores at most one entry.
         */
        void addEntry(int count, int key) {
            if (pendingSlot == -1) {
                return;
            }
            counts[pendingSlot] = count;
            keys[pendingSlot] = key;
            lastSlot = pendingSlot;
            pendingSlot = -1;
        }

        // Chooses the slot holding the smaller count if the new count beats either of them
        void selectSlot(int newCount) {
            // A tie between the slots, including the empty start, falls to the else branch and
            // picks slot 1, so the first count lands in slot 1.
            if (counts[0] < counts[1]) {
                if (newCount > counts[1] || newCount > counts[0]) {
                    pendingSlot = 0;
                } else {
                    pendingSlot = -1;
                }
            } else {
                if (newCount > counts[0] || newCount > counts[1]) {
                    pendingSlot = 1;
                } else {
                    pendingSlot = -1;
                }
            }
        }
    }
}
