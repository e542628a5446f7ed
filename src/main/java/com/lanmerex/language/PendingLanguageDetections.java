/*
 * Coalesces language-detection requests by key, so callers that ask with the same key while a
 * detection is running share its single result instead of starting another. Detection is posted to
 * the stage queue, and every outcome is delivered on the UI thread. The static map records which
 * keys are in flight. The first caller's callbacks are captured in the detection lambdas, while
 * later callers are queued in the map. When the result or error arrives, the entry is removed and
 * all waiting callbacks for that key are run.
 */
package com.lanmerex.language;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LanguageDetector;
import org.telegram.messenger.Utilities;

public abstract class PendingLanguageDetections {
	/**
	 * A present key means a detection is running; the value stays null while only the first caller
	 * waits and becomes a list once a second caller joins.
	 */
	private static final HashMap<Object, List<CallbackPair>> pendingRequests = new HashMap<>();

	public static void detectLanguage(Object key, String text, LanguageDetector.StringCallback stringCallback, LanguageDetector.ExceptionCallback exceptionCallback) {
		if (key == null) {
			// A null key opts out of coalescing: each such call runs its own detection and leaves
			// no map entry.
			Utilities.stageQueue.postRunnable(() -> startDetection(text, stringCallback, exceptionCallback));
		} else if (isPending(key)) {
			List<CallbackPair> callbacks = pendingRequests.get(key);
			if (callbacks == null) {
				callbacks = new LinkedList<>();
				pendingRequests.put(key, callbacks);
			}
			callbacks.add(new CallbackPair(stringCallback, exceptionCallback));
		} else {
			// The null placeholder marks the key as pending; this caller's callbacks travel in the
			// posted lambda, not in the map.
			pendingRequests.put(key, null);
			Utilities.stageQueue.postRunnable(() -> startKeyedDetection(text, key, stringCallback, exceptionCallback));
		}
	}

	public static boolean isPending(Object key) {
		return pendingRequests.containsKey(key);
	}

	private static void startDetection(String text, LanguageDetector.StringCallback onSuccess, LanguageDetector.ExceptionCallback onError) {
		LanguageDetector.detectLanguage(text, languageCode ->
						AndroidUtilities.runOnUIThread(() -> {
							if (onSuccess != null) {
								onSuccess.run(languageCode);
							}
						}),
				error ->
						AndroidUtilities.runOnUIThread(() -> {
							if (onError != null) {
								onError.run(error);
							}
						}));
	}

	private static void startKeyedDetection(String text, Object key, LanguageDetector.StringCallback onSuccess, LanguageDetector.ExceptionCallback onError) {
		LanguageDetector.detectLanguage(text, languageCode ->
						AndroidUtilities.runOnUIThread(() -> {
							// Removing the entry before running callbacks means a callback that
							// asks again with the same key starts a fresh detection rather than
							// joining a finished list.
							List<CallbackPair> pending = pendingRequests.remove(key);
							if (onSuccess != null) {
								onSuccess.run(languageCode);
							}
							if (pending != null) {
								for (CallbackPair pair : pending) {
									if (pair.stringCallback != null) {
										pair.stringCallback.run(languageCode);
									}
								}
							}
						}),
				error ->
						AndroidUtilities.runOnUIThread(() -> {
							// On failure, the first caller and every queued caller get only their
							// error callback; their success callbacks are never run.
							List<CallbackPair> pending = pendingRequests.remove(key);
							if (onError != null) {
								onError.run(error);
							}
							if (pending != null) {
								for (CallbackPair pair : pending) {
									if (pair.exceptionCallback != null) {
										pair.exceptionCallback.run(error);
									}
								}
							}
						}));
	}

	public static boolean isSupported() {
		return LanguageDetector.hasSupport();
	}

	static class CallbackPair {
		final LanguageDetector.StringCallback stringCallback;
		final LanguageDetector.ExceptionCallback exceptionCallback;

		CallbackPair(LanguageDetector.StringCallback stringCallback, LanguageDetector.ExceptionCallback exceptionCallback) {
			this.stringCallback = stringCallback;
			this.exceptionCallback = exceptionCallback;
		}
	}
}
