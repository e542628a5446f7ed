/*
 * Abstracts sending a TL_messages_translateText request; the two-argument default forwards with
 * preTranslate set to false.
 */
package com.lanmerex.language;

import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLRPC;

public interface TranslateRequestDelegate {
    default int translate(TLRPC.TL_messages_translateText req, RequestDelegate delegate) {
        return translate(req,false,delegate);
    }
    int translate(TLRPC.TL_messages_translateText req, boolean preTranslate,RequestDelegate delegate);
}
