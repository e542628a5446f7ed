package translate2;

import org.telegram.tgnet.TLRPC;

/**
 * Receives one translation outcome: a result with its display text, an error, or a cancellation.
 */
public interface TranslateCallback{
    void onTranslateResult(CharSequence displayTrans, TLRPC.TL_messages_translateResult newMessage);

    void onTranslateError(Throwable t);

    void onTranslateCancelled();
}
