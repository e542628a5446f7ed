/*
 * Holds one account's translation adapters and runs settings changes against them. refresh applies
 * a change and resets the account's translation state so that nothing translated under the old
 * settings stays on screen; if the reset fails, the change is rolled back and the state reset
 * again. release drops the helpers' state (for example when the account logs out) and then runs
 * the caller's follow-up.
 */
package com.lanmerex.language;

import org.telegram.messenger.FileLog;

import app.translate2.RichTranslateApi;
import app.translate2.SummaryTranslateApi;
import app.translate2.TextTranslateApi;

public final class TranslationCoordinator {

    public final int account;
    public final TextTranslateApi textApi;
    public final RichTranslateApi richApi;
    public final SummaryTranslateApi summaryApi;
    public final MessageLockRegistry locks;
    public final TranslateCallback localTranslator;
    private final Runnable resetState;
    private final Runnable cleanupHelpers;

    private TranslationCoordinator(int account, TextTranslateApi textApi, RichTranslateApi richApi, SummaryTranslateApi summaryApi,
                                   MessageLockRegistry locks, TranslateCallback localTranslator, Runnable resetState, Runnable cleanupHelpers) {
        this.account = account;
        this.textApi = textApi;
        this.richApi = richApi;
        this.summaryApi = summaryApi;
        this.locks = locks;
        this.localTranslator = localTranslator;
        this.resetState = resetState;
        this.cleanupHelpers = cleanupHelpers;
    }

    public static TranslationCoordinator create(int account, TextTranslateApi textApi, RichTranslateApi richApi, SummaryTranslateApi summaryApi,
                                                MessageLockRegistry locks, TranslateCallback localTranslator, Runnable resetState, Runnable cleanupHelpers) {
        return new TranslationCoordinator(account, textApi, richApi, summaryApi, locks, localTranslator, resetState, cleanupHelpers);
    }

    /** Applies apply, then resets; a failing reset runs rollback and resets once more. */
    public synchronized void refresh(Runnable apply, Runnable rollback) {
        apply.run();
        try {
            reset();
        } catch (RuntimeException e) {
            FileLog.e("Translation refresh failed account=" + account + " type=" + e.getClass().getSimpleName());
            if (rollback != null) {
                rollback.run();
            }
            reset();
        }
    }

    /** Cleans the helpers and the local translator, then runs after (when not null). */
    public synchronized void release(Runnable after) {
        try {
            cleanupHelpers.run();
            localTranslator.onReset();
        } finally {
            if (after != null) {
                after.run();
            }
        }
    }

    private void reset() {
        localTranslator.onReset();
        resetState.run();
    }
}
