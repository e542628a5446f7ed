/*
 * Tallies the detected languages of incoming messages for each dialog and reports a dialog's most
 * frequent language. checkLanguage first makes sure a message has originalLanguage, detecting it
 * through LanguageDetectorServer if needed, and then counts it once per dialog. Language codes map
 * to small integer indices through a shared cache, and per-dialog counts are kept by index.
 * getDialogsLanguage keeps the top two counts with JudgeHelp and maps their indices back to codes.
 * cleanup clears per-dialog data but keeps the code cache, so indices stay stable.
 */
package com.lanmerex.language;

import android.text.TextUtils;
import android.util.SparseIntArray;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.telegram.messenger.MessageObject;

public class LanguageAnalyticsServer {
	/**
	 * Gives each language code an index equal to the cache size at first sight, so the first code
	 * seen is 0 and the next new one is 1.
	 */
	private final static HashMap<String, Integer> mLanguageCodeCache = new HashMap<>();
	/**
	 * Per dialog, a count of counted messages for each language index.
	 */
	private final static HashMap<Long, SparseIntArray> mDialogMessageLanguageMap = new HashMap<>();
	/**
	 * Per dialog, the ids of messages already counted, so a repeated call does not count a message
	 * twice.
	 */
	private final static HashMap<Long, Set<Integer>> mDialogMessageMap = new HashMap<>();

	public static void checkLanguage(MessageObject messageObject) {
		// Messages with no text, and outgoing messages, are never counted.
		if (messageObject == null || messageObject.messageOwner == null || TextUtils.isEmpty(messageObject.messageOwner.message) || messageObject.isOutOwner()) {
			return;
		}
		KeyOfDetector key = new KeyOfDetector(messageObject.getDialogId(), messageObject.getId(), 1);
		// With no language yet, detection runs and its callback calls checkLanguage again. Both
		// callbacks leave originalLanguage non-null ("und" when detection gives null or fails), so
		// the second call goes to the counting branch and does not recurse.
		if (messageObject.messageOwner.originalLanguage == null) {
			LanguageDetectorServer.detector(key, messageObject.messageOwner.message, originalLanguage -> {
						if (messageObject.messageOwner.originalLanguage == null) {
							if (originalLanguage == null) {
								messageObject.messageOwner.originalLanguage = "und";
							} else {
								messageObject.messageOwner.originalLanguage = originalLanguage;
							}
						}
						checkLanguage(messageObject);
					},
					e -> {
						if (messageObject.messageOwner.originalLanguage == null) {
							messageObject.messageOwner.originalLanguage = "und";
						}
						checkLanguage(messageObject);
					});
		} else {
			Set<Integer> langs = mDialogMessageMap.get(messageObject.getDialogId());
			if (langs == null) {
				langs = new HashSet<>();
				mDialogMessageMap.put(messageObject.getDialogId(), langs);
			}
			if (langs.contains(messageObject.getId())) {
				return;
			}
			langs.add(messageObject.getId());
			Integer languageIndex = mLanguageCodeCache.get(messageObject.messageOwner.originalLanguage);
			if (languageIndex == null) {
				languageIndex = mLanguageCodeCache.size();
				mLanguageCodeCache.put(messageObject.messageOwner.originalLanguage, languageIndex);
			}
			SparseIntArray languageCount = mDialogMessageLanguageMap.get(messageObject.getDialogId());
			if (languageCount == null) {
				languageCount = new SparseIntArray();
				mDialogMessageLanguageMap.put(messageObject.getDialogId(), languageCount);
			}
			// Adds one to this dialog's count for the language index, starting from 0.
			languageCount.put(languageIndex, languageCount.get(languageIndex, 0) + 1);
		}
	}

	public static void cleanup() {
		mDialogMessageLanguageMap.clear();
		mDialogMessageMap.clear();
	}

	public static String getDialogsLanguage(long dialogId) {
		return getDialogsLanguage(dialogId, null);
	}

	/**
	 * Returns the most counted language, falling back to the runner-up when the top one is defLang
	 * or "und", and to defLang otherwise or when the dialog has no counts.
	 */
	public static String getDialogsLanguage(long dialogId, String defLang) {
		SparseIntArray languageCount = mDialogMessageLanguageMap.get(dialogId);
		if (languageCount == null) {
			return defLang;
		}
		JudgeHelp help = new JudgeHelp();
		for (int i = 0; i < languageCount.size(); i++) {
			help.switchIndex(languageCount.valueAt(i));
			if (help.needHandler()) {
				help.updateCode(languageCount.valueAt(i), languageCount.keyAt(i));
			}
		}
		// The index with the higher count wins; on a tie it is the slot written last.
		int codeIndex = help.getCodeIndex();
		int code0 = help.getCode(codeIndex);
		int code1 = help.getCode(help.getLastCodeIndex(codeIndex));
		int needHandlerSize = 0;
		// Integer.MIN_VALUE marks an empty slot, for example the second slot of a dialog with only
		// one language, and it never matches a cache index.
		if (code0 != Integer.MIN_VALUE) {
			needHandlerSize++;
		}
		if (code1 != Integer.MIN_VALUE) {
			needHandlerSize++;
		}
		String lang1 = defLang;
		String lang2 = defLang;
		if (needHandlerSize > 0) {
			// Scans the code cache backwards from index to code, stopping once every filled slot
			// has found its code.
			for (Map.Entry<String, Integer> entry : mLanguageCodeCache.entrySet()) {
				Integer code = entry.getValue();
				if (Objects.equals(code0, code)) {
					lang1 = entry.getKey();
				} else if (Objects.equals(code1, code)) {
					lang2 = entry.getKey();
				} else {
					continue;
				}
				needHandlerSize--;
				if (needHandlerSize <= 0) {
					break;
				}
			}
		}
		if (Objects.equals(lang1, defLang) || Objects.equals(lang1, "und")) {
			if (Objects.equals(lang2, defLang) || Objects.equals(lang2, "und")) {
				return defLang;
			}
			return lang2;
		}
		return lang1;
	}

	/**
	 * Keeps the two highest counts seen so far and their language indices, in two slots that start
	 * at Integer.MIN_VALUE.
	 */
	private static class JudgeHelp {
		private int handlerIndex = -1, lastHandlerIndex = -1;
		private final int[] count = new int[]{Integer.MIN_VALUE, Integer.MIN_VALUE};
		private final int[] code = new int[]{Integer.MIN_VALUE, Integer.MIN_VALUE};

		JudgeHelp() {
		}

		/**
		 * Chooses the slot holding the smaller count, slot 1 on a tie, if value beats it;
		 * otherwise it sets -1. For values 5, 3, 7: 5 goes to slot 1, 3 to slot 0, and 7 replaces
		 * the 3, leaving counts [7, 5].
		 */
		void switchIndex(int value) {
			if (count[0] < count[1]) {
				if (value > count[1] || value > count[0]) {
					handlerIndex = 0;
					return;
				}
			} else {
				if (value > count[0] || value > count[1]) {
					handlerIndex = 1;
					return;
				}
			}
			handlerIndex = -1;
		}

		boolean needHandler() {
			return handlerIndex != -1;
		}

		/**
		 * Writes to the slot chosen by switchIndex, then resets the choice so each switchIndex
		 * allows at most one write.
		 */
		void updateCode(int count, int code) {
			int type = handlerIndex;
			if (type == -1) {
				return;
			}
			this.count[type] = count;
			this.code[type] = code;
			lastHandlerIndex = type;
			handlerIndex = -1;
		}

		int getCodeIndex() {
			int type;
			if (count[0] == count[1]) {
				if (lastHandlerIndex != -1) {
					type = lastHandlerIndex;
				} else {
					type = 0;
				}
			} else if (count[0] > count[1]) {
				type = 0;
			} else {
				type = 1;
			}
			return type;
		}

		int getLastCodeIndex(int preIndex) {
			// Returns the other slot: 0 gives 1 and 1 gives 0.
			return (preIndex + 1) % 2;
		}

		int getCode(int type) {
			return code[type];
		}
	}
}
