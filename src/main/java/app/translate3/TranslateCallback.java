/*
 * Reports when a translation starts, then its text and raw server result, or the error.
 */
package app.translate3;

import org.telegram.tgnet.TLRPC;

public interface TranslateCallback {
    void onTranslateStart();
    void onTranslated(CharSequence content, TLRPC.TL_messages_translateResult tlRes);
    void onTranslateError(Throwable throwable);
}
