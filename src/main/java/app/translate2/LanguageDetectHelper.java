/*
 * Runs language detection on the stage queue and delivers results on the UI thread, merging
 * concurrent requests that share a key. The first caller for a key marks it pending and starts
 * detection. Later callers only queue their callbacks. When the result or error arrives the key is
 * cleared, the first caller's callback runs, and then the queued ones.
 */
package app.translate2;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LanguageDetector;
import org.telegram.messenger.Utilities;

public abstract class LanguageDetectHelper {
	public static class CallbackPair {
		public final LanguageDetector.StringCallback stringCallback;
		public final LanguageDetector.ExceptionCallback exceptionCallback;

		public CallbackPair(LanguageDetector.StringCallback stringCallback, LanguageDetector.ExceptionCallback exceptionCallback) {
			this.stringCallback = stringCallback;
			this.exceptionCallback = exceptionCallback;
		}
	}

	/**
	 * A key present with a null list means detection is running with no extra listeners. The list
	 * is created on the first extra listener.
	 */
	public final static HashMap<Object, List<CallbackPair>> pendingCallbacks = new HashMap<>();

	public static void detectLanguage(Object key, String text, LanguageDetector.StringCallback stringCallback, LanguageDetector.ExceptionCallback exceptionCallback) {
		// A null key skips merging, so every such call runs its own detection.
		if (key == null) {
			Utilities.stageQueue.postRunnable(() -> LanguageDetector.detectLanguage(text, (String result) -> AndroidUtilities.runOnUIThread(() -> {
				if (stringCallback != null) {
					stringCallback.run(result);
				}
			}), (Exception e) -> AndroidUtilities.runOnUIThread(() -> {
				if (exceptionCallback != null) {
					exceptionCallback.run(e);
				}
			})));
			return;
		}
		if (isPending(key)) {
			List<CallbackPair> listenerList = pendingCallbacks.get(key);
			if (listenerList == null) {
				pendingCallbacks.put(key, listenerList = new LinkedList<>());
			}
			listenerList.add(new CallbackPair(stringCallback, exceptionCallback));
			return;
		}
		pendingCallbacks.put(key, null);
		Utilities.stageQueue.postRunnable(() -> LanguageDetector.detectLanguage(text, (String result) -> AndroidUtilities.runOnUIThread(() -> {
			// Removing the entry before calling back lets a callback start a fresh detection for
			// the same key.
			List<CallbackPair> listenerList = pendingCallbacks.remove(key);
			if (stringCallback != null) {
				stringCallback.run(result);
			}
			if (listenerList != null) {
				for (CallbackPair pair : listenerList) {
					if (pair.stringCallback != null) {
						pair.stringCallback.run(result);
					}
				}
			}
		}), (Exception e) -> AndroidUtilities.runOnUIThread(() -> {
			List<CallbackPair> listenerList = pendingCallbacks.remove(key);
			if (exceptionCallback != null) {
				exceptionCallback.run(e);
			}
			if (listenerList != null) {
				for (CallbackPair pair : listenerList) {
					if (pair.exceptionCallback != null) {
						pair.exceptionCallback.run(e);
					}
				}
			}
		})));
	}

	public static boolean isPending(Object key) {
		return pendingCallbacks.containsKey(key);
	}

	public static boolean isDetectorSupported() {
		return LanguageDetector.hasSupport();
	}
}
