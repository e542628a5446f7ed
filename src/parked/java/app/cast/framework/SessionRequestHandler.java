/*
 * Turns connection-controller requests into calls on the manager's current CastSession.
 * setSessionInfo, launchApplication and setSessionId act only while that session exists and
 * reports connected. Each builds a call with OooOo0_2.OooO00o, attaches the work and a number
 * through OooO0O0 and OooO0o0, and submits it through the session cast to CastClientImpl. Join and
 * launch results are logged by listener classes. setConnectionState goes straight to
 * CastSessionManager.updateConnectionState.
 */
package app.cast.framework;

import com.google.android.gms.cast.LaunchOptions;
import com.google.android.gms.common.api.internal.OooOo0_2;
import com.google.android.gms.tasks.TaskCompletionSource;

import cast.CastClientImpl;
import cast.CastSession;
import cast.JoinApplicationCall;
import cast.media.CastDeviceClient;

public final class SessionRequestHandler extends CastConnectionControllerStub {
    public final CastSessionManager sessionManager;

    public SessionRequestHandler(CastSessionManager castSessionManager, ClientTokenMarker clientTokenMarker) {
        this.sessionManager = castSessionManager;
    }

    @Override
    public final void setSessionInfo(String str, String str2) {
        // When there is no session, or it is not connected, the request is dropped with no error
        // and no callback.
        if (CastSessionManager.getCastSession(this.sessionManager) != null && CastSessionManager.getCastSession(this.sessionManager).isConnected()) {
            CastSession castSession = CastSessionManager.getCastSession(this.sessionManager);
            OooOo0_2.OooO00o_2 builder = OooOo0_2.OooO00o();
            // Throws ClassCastException if the current session is not a CastClientImpl.
            CastClientImpl client = (CastClientImpl) castSession;
            client.submitCall(builder.OooO0O0(new JoinApplicationCall(client, str, str2, null)).OooO0o0(8407).OooO00o())
                    .addOnCompleteListener(new JoinApplicationListener(this));
        }
    }

    @Override
    public final void setConnectionState(int i) {
        CastSessionManager.updateConnectionState(this.sessionManager, i);
    }

    @Override
    public final void launchApplication(String str, LaunchOptions launchOptions) {
        if (CastSessionManager.getCastSession(this.sessionManager) != null && CastSessionManager.getCastSession(this.sessionManager).isConnected()) {
            CastSession castSession = CastSessionManager.getCastSession(this.sessionManager);
            OooOo0_2.OooO00o_2 builder = OooOo0_2.OooO00o();
            CastClientImpl client = (CastClientImpl) castSession;
            // The lambda captures str and launchOptions. The device client and completion source
            // arrive only when the submitted call runs, and they are cast to their concrete types
            // at that point.
            client.submitCall(builder.OooO0O0((deviceClient, taskSource) -> client.launchApplication(str, launchOptions,
                    (CastDeviceClient) deviceClient, (TaskCompletionSource) taskSource)).OooO0o0(8406).OooO00o())
                    .addOnCompleteListener(new LaunchApplicationListener(this));
        }
    }

    @Override
    public final void setSessionId(String str) {
        if (CastSessionManager.getCastSession(this.sessionManager) != null && CastSessionManager.getCastSession(this.sessionManager).isConnected()) {
            CastSession castSession = CastSessionManager.getCastSession(this.sessionManager);
            OooOo0_2.OooO00o_2 builder = OooOo0_2.OooO00o();
            CastClientImpl client = (CastClientImpl) castSession;
            // Unlike the other two requests, this one adds no completion listener, so its outcome
            // is not logged here.
            client.submitCall(builder.OooO0O0((deviceClient, taskSource) -> client.sendSessionId(str,
                    (CastDeviceClient) deviceClient, (TaskCompletionSource) taskSource)).OooO0o0(8409).OooO00o());
        }
    }
}
