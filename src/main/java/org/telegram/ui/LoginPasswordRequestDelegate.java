/*
 * Completion callback for a password login request. When the request is sent, it captures the
 * password view, the remember flag, the account index, the connections manager, the analytics
 * object, the pending event and the request time. On run it forwards all of them, together with
 * the response object and error, to LoginActivityPasswordView.onPasswordRequestDone. Because every
 * field is final and set once, the handler always gets the values from the moment the delegate was
 * built.
 */
package org.telegram.ui;

import login.LoginAnalytics;

import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

public final class LoginPasswordRequestDelegate implements RequestDelegate {
    public final int accountIndex;
    public final ConnectionsManager connectionsManager;
    public final LoginAnalytics passwordHelper;
    public final LoginActivity.LoginActivityPasswordView passwordView;
    public final boolean rememberPassword;
    public final long requestTime;
    public final LoginAnalytics.PendingEvent srpState;

    public LoginPasswordRequestDelegate(
            LoginActivity.LoginActivityPasswordView passwordView, boolean rememberPassword,
            int accountIndex, ConnectionsManager connectionsManager,
            LoginAnalytics passwordHelper, LoginAnalytics.PendingEvent srpState, long requestTime) {
        this.passwordView = passwordView;
        this.rememberPassword = rememberPassword;
        this.accountIndex = accountIndex;
        this.connectionsManager = connectionsManager;
        this.passwordHelper = passwordHelper;
        this.srpState = srpState;
        this.requestTime = requestTime;
    }

    @Override
    public final void run(TLObject response, TLRPC.TL_error error) {
        // The response object and error pass through unchanged. This class inspects neither, so
        // the handler alone chooses between the success and failure paths.
        LoginActivity.LoginActivityPasswordView.onPasswordRequestDone(this.passwordView, this.rememberPassword, this.accountIndex, this.connectionsManager, this.passwordHelper, this.srpState, this.requestTime, response, error);
    }
}
