/*
 * Declares a prompt fetch that takes a Continuation and returns an Object, plus a static bridge
 * that fills in an omitted boolean argument before delegating.
 */
package app.cache;

import kotlin.coroutines.Continuation;

public interface MsgPromptSource {
    abstract class DefaultImpls {
        public static Object fetchMsgPrompt$default(MsgPromptSource msgPromptSource, boolean bool, Continuation continuation, int mask, Object handler) {
            // A non-null trailing object marks a super call, which this bridge rejects.
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: fetchMsgPrompt");
            }
            // Bit 0 of the mask marks bool as omitted, so it becomes false; for example, mask = 1
            // calls fetchMsgPrompt(false, continuation).
            if ((mask & 1) != 0) {
                bool = false;
            }
            return msgPromptSource.fetchMsgPrompt(bool, continuation);
        }
    }

    Object fetchMsgPrompt(boolean bool, Continuation continuation);
}
