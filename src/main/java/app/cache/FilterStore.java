/*
 * The message-prompt store AccountInstance2 hands out per account (getFilterStore, held weakly):
 * the MsgPromptApi face of MsgSummaryProvider, which fetches the summary prompt from the prompt
 * service and keeps it; saveToCache false reuses the kept prompt, true fetches it again.
 */
package app.cache;

import kotlin.coroutines.Continuation;

public class FilterStore implements MsgPromptApi {

    private final MsgSummaryProvider provider = new MsgSummaryProvider();

    @Override
    public Object fetchMsgPrompt(boolean saveToCache, Continuation callback) {
        return provider.fetchMsgPrompt(saveToCache, callback);
    }
}
