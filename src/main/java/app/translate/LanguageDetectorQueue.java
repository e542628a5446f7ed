/*
 * Runs language detection off the UI thread and hands each result or error back on the UI thread.
 * detectAsync posts work to Utilities.stageQueue, LanguageDetector.detectLanguage reports back,
 * and the post and notify methods move delivery to the UI thread, where the finish and deliver
 * methods run the callbacks. With a non-null key, pendingByKey merges repeat requests: only the
 * first starts a detection and later ones queue their callbacks. When it ends, the finish methods
 * remove the key and run every queued callback with the same outcome. detectAsync writes
 * pendingByKey on the caller's thread, and the finish methods write it on the UI thread.
 */
package app.translate;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LanguageDetector;
import org.telegram.messenger.Utilities;

public abstract class LanguageDetectorQueue {

    // A key maps to null while its detection runs with no extra waiters
    private static final HashMap<Object, List<CallbackPair>> pendingByKey = new HashMap<>();

    public static boolean isSupported() {
        return LanguageDetector.hasSupport();
    }

    /**
     * Example: three calls with equal key K arrive before detection ends. The first maps K to null
     * and starts detection with its own text, the second creates the waiter list and the third
     * appends to it. The second and third texts are never examined, and all three calls get the
     * first call's result.
     */
    public static void detectAsync(Object key, String text, LanguageDetector.StringCallback stringCallback, LanguageDetector.ExceptionCallback exceptionCallback) {
        // A null key skips the pending map, so such calls are never merged and isPending never
        // reports them.
        if (key == null) {
            Utilities.stageQueue.postRunnable(() -> {
                detectLanguage(text, stringCallback, exceptionCallback);
            });
            return;
        }
        if (isPending(key)) {
            List<CallbackPair> callbackPairs = pendingByKey.get(key);
            // The first waiter replaces the null placeholder with a list; the key stays present
            // either way, so isPending stays true.
            if (callbackPairs == null) {
                pendingByKey.put(key, callbackPairs = new LinkedList<>());
            }
            callbackPairs.add(new CallbackPair(stringCallback, exceptionCallback));
            return;
        }
        pendingByKey.put(key, null);
        Utilities.stageQueue.postRunnable(() -> {
            detectWithCallbacks(text, key, stringCallback, exceptionCallback);
        });
    }

    public static boolean isPending(Object key) {
        // Uses containsKey rather than get, since a running detection with no waiters maps to
        // null.
        return pendingByKey.containsKey(key);
    }

    private static void detectWithCallbacks(String text, Object key, LanguageDetector.StringCallback stringCallback, LanguageDetector.ExceptionCallback exceptionCallback) {
        LanguageDetector.detectLanguage(text, lang -> postResult(key, stringCallback, lang), e -> postError(key, exceptionCallback, e));
    }

    private static void detectLanguage(String text, LanguageDetector.StringCallback stringCallback, LanguageDetector.ExceptionCallback exceptionCallback) {
        LanguageDetector.detectLanguage(text, lang -> notifyResult(stringCallback, lang), e -> notifyError(exceptionCallback, e));
    }

    private static void postResult(Object key, LanguageDetector.StringCallback stringCallback, String lang) {
        AndroidUtilities.runOnUIThread(() -> {
            finishResult(key, stringCallback, lang);
        });
    }

    private static void notifyResult(LanguageDetector.StringCallback stringCallback, String lang) {
        AndroidUtilities.runOnUIThread(() -> {
            deliverResult(stringCallback, lang);
        });
    }

    private static void postError(Object key, LanguageDetector.ExceptionCallback exceptionCallback, Exception e) {
        AndroidUtilities.runOnUIThread(() -> {
            finishError(key, exceptionCallback, e);
        });
    }

    private static void notifyError(LanguageDetector.ExceptionCallback exceptionCallback, Exception e) {
        AndroidUtilities.runOnUIThread(() -> {
            deliverError(exceptionCallback, e);
        });
    }

    private static void finishResult(Object key, LanguageDetector.StringCallback stringCallback, String lang) {
        // The key is removed before any callback runs, so a callback that calls detectAsync with
        // the same key starts a new detection instead of joining the finished one. The requester's
        // own callback runs before the queued ones.
        List<CallbackPair> callbackPairs = pendingByKey.remove(key);
        if (stringCallback != null) {
            stringCallback.run(lang);
        }
        if (callbackPairs != null) {
            for (CallbackPair pair : callbackPairs) {
                if (pair.stringCallback != null) {
                    pair.stringCallback.run(lang);
                }
            }
        }
    }

    private static void deliverResult(LanguageDetector.StringCallback stringCallback, String lang) {
        if (stringCallback != null) {
            stringCallback.run(lang);
        }
    }

    private static void finishError(Object key, LanguageDetector.ExceptionCallback exceptionCallback, Exception e) {
        List<CallbackPair> callbackPairs = pendingByKey.remove(key);
        if (exceptionCallback != null) {
            exceptionCallback.run(e);
        }
        if (callbackPairs != null) {
            for (CallbackPair pair : callbackPairs) {
                if (pair.exceptionCallback != null) {
                    pair.exceptionCallback.run(e);
                }
            }
        }
    }

    private static void deliverError(LanguageDetector.ExceptionCallback exceptionCallback, Exception e) {
        if (exceptionCallback != null) {
            exceptionCallback.run(e);
        }
    }

    /**
     * Holds one queued requester's result and error callbacks; either may be null and is then
     * skipped.
     */
    static class CallbackPair {
        final LanguageDetector.StringCallback stringCallback;
        final LanguageDetector.ExceptionCallback exceptionCallback;

        CallbackPair(LanguageDetector.StringCallback stringCallback, LanguageDetector.ExceptionCallback exceptionCallback) {
            this.stringCallback = stringCallback;
            this.exceptionCallback = exceptionCallback;
        }
    }
}
