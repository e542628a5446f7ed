/*
 * Counts the detected language of incoming messages per dialog and picks each dialog's dominant
 * language. trackMessageLanguage starts detection through LanguageDetectHelper when a message has
 * no language yet; the callback stores the result on the message and calls trackMessageLanguage
 * again to count it. Once a language is known, the message is counted once per dialog.
 * resolveLanguage runs those counts through TopTwoTracker and maps the two winning ids back to
 * language codes. All state lives in static maps shared by every caller.
 */
package app.translate2;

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

public abstract class MessageLanguageTracker {
	/**
	 * Gives each language code a small int, handed out as the current map size (first code 0, next
	 * 1), so ids stay dense. clearTracking leaves this map intact, so ids keep their numbers.
	 */
	public static final HashMap<String, Integer> languageIds = new HashMap<>();
	public static final HashMap<Long, SparseIntArray> dialogLanguageCounts = new HashMap<>();
	/**
	 * Message ids already counted per dialog, so a message adds to the counts at most once until
	 * clearTracking.
	 */
	public static final HashMap<Long, Set<Integer>> dialogSeenMessages = new HashMap<>();

	/**
	 * Reused by checkPendingLanguage. Its type 1 matches the keys built in trackMessageLanguage,
	 * so equals and hashCode find the same pending entry.
	 */
	public static final MessageKey tmpKey = new MessageKey(0, 0, 1);

	/**
	 * Returns true only when an asynchronous detection was started; the counting path and every
	 * rejected message return false. Own outgoing messages and empty texts are never tracked.
	 */
	public static boolean trackMessageLanguage(final MessageObject message, MessagesStorage storage, boolean count) {
		if (message == null || message.messageOwner == null || TextUtils.isEmpty(message.messageOwner.message) || message.isOutOwner()) {
			return false;
		}

		final MessageKey key = new MessageKey(message.getDialogId(), message.getId(), 1);
		if (message.messageOwner.originalLanguage == null) {
			// Both callbacks set originalLanguage only if it is still unset, using "und" when
			// detection yields null or fails, and save it. They recount when asked and then post
			// resolveLanguage. On that second call the language is set, so the counting branch
			// runs instead of another detection.
			LanguageDetectHelper.detectLanguage(key, message.getLanguageDetectorContent(),
					lang -> {
						if (message.messageOwner.originalLanguage == null) {
							if (lang == null) {
								message.messageOwner.originalLanguage = "und";
							} else {
								message.messageOwner.originalLanguage = lang;
							}
							if (storage != null) {
								storage.updateMessageCustomParams(message.getDialogId(), message.messageOwner);
							}
						}
						if (count) {
							trackMessageLanguage(message, storage, true);
						}
						NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.resolveLanguage, message);
					},
					e -> {
						if (message.messageOwner.originalLanguage == null) {
							message.messageOwner.originalLanguage = "und";
							if (storage != null) {
								storage.updateMessageCustomParams(message.getDialogId(), message.messageOwner);
							}
						}
						if (count) {
							trackMessageLanguage(message, storage, true);
						}
						NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.resolveLanguage, message);
					}
			);
			return true;
		}

		if (count) {
			Set<Integer> seenSet = dialogSeenMessages.get(message.getDialogId());
			if (seenSet == null) {
				seenSet = new HashSet<>();
				dialogSeenMessages.put(message.getDialogId(), seenSet);
			}
			if (seenSet.contains(message.getId())) {
				return false;
			}
			seenSet.add(message.getId());

			Integer id = languageIds.get(message.messageOwner.originalLanguage);
			if (id == null) {
				languageIds.put(message.messageOwner.originalLanguage, id = languageIds.size());
			}

			SparseIntArray counts = dialogLanguageCounts.get(message.getDialogId());
			if (counts == null) {
				dialogLanguageCounts.put(message.getDialogId(), counts = new SparseIntArray());
			}
			counts.put(id, counts.get(id, 0) + 1);
		}

		return false;
	}

	public static void clearTracking() {
		dialogLanguageCounts.clear();
		dialogSeenMessages.clear();
	}

	public static String getLanguage(long dialogId) {
		return resolveLanguage(dialogId, null);
	}

	public static int getSeenCount(long dialogId) {
		Set<Integer> seenSet = dialogSeenMessages.get(dialogId);
		return seenSet == null ? 0 : seenSet.size();
	}

	/**
	 * Returns the most counted language, or the runner-up when the top one is defaultLanguage or
	 * "und"; with no counts or no usable pair it returns defaultLanguage. Example: counts en 5, fr
	 * 3, de 7 give de, with en second.
	 */
	public static String resolveLanguage(long dialogId, String defaultLanguage) {
		SparseIntArray counts = dialogLanguageCounts.get(dialogId);
		if (counts == null) {
			return defaultLanguage;
		}

		TopTwoTracker tracker = new TopTwoTracker();
		for (int a = 0; a < counts.size(); a++) {
			tracker.selectSlot(counts.valueAt(a));
			if (tracker.hasCandidate()) {
				tracker.addCandidate(counts.valueAt(a), counts.keyAt(a));
			}
		}

		int topId = tracker.keyAt(tracker.topIndex());
		int subTopId = tracker.keyAt(tracker.otherIndex(tracker.topIndex()));

		String top = defaultLanguage;
		String subTop = defaultLanguage;

		// A slot never filled keeps Integer.MIN_VALUE as its id. remaining is how many real ids
		// still need a code, so the scan of languageIds stops once both are found.
		int remaining = (topId == Integer.MIN_VALUE ? 0 : 1) + (subTopId == Integer.MIN_VALUE ? 0 : 1);
		if (remaining > 0) {
			for (Map.Entry<String, Integer> entry : languageIds.entrySet()) {
				if (Integer.valueOf(topId).equals(entry.getValue())) {
					top = entry.getKey();
				} else if (Integer.valueOf(subTopId).equals(entry.getValue())) {
					subTop = entry.getKey();
				} else {
					continue;
				}
				if (--remaining <= 0) {
					break;
				}
			}
		}

		if (Objects.equals(top, defaultLanguage) || Objects.equals(top, "und")) {
			if (Objects.equals(subTop, defaultLanguage) || Objects.equals(subTop, "und")) {
				return defaultLanguage;
			} else {
				return subTop;
			}
		}

		return top;
	}

	public static boolean checkPendingLanguage(MessageObject messageObject) {
		tmpKey.dialogId = messageObject.getDialogId();
		tmpKey.messageId = messageObject.getId();
		return LanguageDetectHelper.isPending(tmpKey);
	}

	// Keeps the two language ids with the highest counts seen so far.
	public static class TopTwoTracker {
		/**
		 * Despite the names, indexes holds the two largest counts and storedVals the language ids
		 * that go with them; both start at Integer.MIN_VALUE as empty.
		 */
		public final int[] indexes = new int[]{Integer.MIN_VALUE, Integer.MIN_VALUE};
		public final int[] storedVals = new int[]{Integer.MIN_VALUE, Integer.MIN_VALUE};
		public int selectedIndex = -1;
		public int lastSelected = -1;

		public int keyAt(int index) {
			return storedVals[index];
		}

		public int topIndex() {
			if (indexes[0] == indexes[1]) {
				return lastSelected != -1 ? lastSelected : 0;
			}
			if (indexes[0] > indexes[1]) {
				return 0;
			}
			return 1;
		}

		public int otherIndex(int topIndex) {
			return (topIndex + 1) % 2;
		}

		public boolean hasCandidate() {
			return selectedIndex != -1;
		}

		public void addCandidate(int index, int value) {
			if (selectedIndex == -1) {
				return;
			}
			indexes[selectedIndex] = index;
			storedVals[selectedIndex] = value;
			lastSelected = selectedIndex;
			selectedIndex = -1;
		}

		/**
		 * Picks the slot with the smaller count (slot 1 on equal counts) when the new count beats
		 * at least one stored count, otherwise none. Traced for en 5, fr 3, de 7: en fills slot 1,
		 * fr fills slot 0 giving [3,5], de replaces the 3 giving [7,5].
		 */
		public void selectSlot(int index) {
			if (indexes[0] < indexes[1]) {
				if (index <= indexes[1] && index <= indexes[0]) {
					selectedIndex = -1;
				} else {
					selectedIndex = 0;
				}
			} else {
				if (index <= indexes[0] && index <= indexes[1]) {
					selectedIndex = -1;
				} else {
					selectedIndex = 1;
				}
			}
		}
	}
}
