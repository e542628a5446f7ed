package app.login;

import org.telegram.tgnet.TLRPC;

public interface LoginStateListener {
    void onLoginTimeOut();

    /**
     * Receives the authorization together with the id of its login flow.
     */
    void onSuccess(TLRPC.TL_auth_authorization authorization, long flowId);

    void beginExportLoginToken(boolean enable);
}
