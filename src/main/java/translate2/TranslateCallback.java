package translate2;

import org.telegram.tgnet.TLRPC;

/**
 * Hears when a translation starts, then receives its outcome: a result with its display text, or an
 * error.
 */
public interface TranslateCallback{
    void onTranslateResult(CharSequence displayTrans, TLRPC.TL_messages_translateResult newMessage);

    void onTranslateError(Throwable t);

    void onTranslateStart();
}
