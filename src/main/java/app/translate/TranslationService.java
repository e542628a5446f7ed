/*
 * Declares what a translation backend offers: batch submission and translate requests answered
 * through a RequestDelegate, plus session start and end hooks.
 */
package app.translate;

import java.util.ArrayList;

import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLRPC;

public interface TranslationService {
    int submitBatch(ArrayList arrayList, String str, RequestDelegate requestDelegate);
    int sendTranslateRequest(TLRPC.TL_messages_translateText req, RequestDelegate callback);
    void onSessionStarted(int i);
    void onSessionEnded(int i);
}
