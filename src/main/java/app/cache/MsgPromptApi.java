/*
 * Declares a prompt fetch that takes a Kotlin Continuation, plus a static helper that fills in the
 * default argument before delegating.
 */
package app.cache;

import kotlin.coroutines.Continuation;

public interface MsgPromptApi {
    /**
     * 获取消息提示数据。
     *
     * @param saveToCache 默认值为 false
     * @param callback    Kotlin Continuation
     */
    Object fetchMsgPrompt(boolean saveToCache, Continuation callback);

    abstract class MsgPromptDefaults {

        public static Object fetchMsgPrompt(
                MsgPromptApi instance,
                boolean saveToCache,
                Continuation callback,
                int defaultsMask,
                Object method) {
            // Bit 0 of defaultsMask marks saveToCache as omitted, so it becomes false. For
            // example, mask 1 forces false, while mask 0 keeps the value passed in.
            if ((defaultsMask & 0x1) != 0) {
                saveToCache = false;
            }
            // A non-null method marks a super call, which this helper rejects.
            if (method != null) {
                throw new UnsupportedOperationException(
                        "Super calls with default arguments not supported in this target, function: fetchMsgPrompt");
            }
            return instance.fetchMsgPrompt(saveToCache, callback);
        }
    }
}
