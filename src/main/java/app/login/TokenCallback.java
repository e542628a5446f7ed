package app.login;

import org.telegram.tgnet.TLRPC;

/**
 * Receives either a code string on success or the TL error.
 */
public interface TokenCallback {
    void onSuccess(String code);

    void onError(TLRPC.TL_error err);
}
