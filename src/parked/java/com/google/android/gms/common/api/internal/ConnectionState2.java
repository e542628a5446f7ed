/*
 * Contract for the states ConnectionController delegates to; the controller calls connect on each
 * new state right after installing it, and routes requests and binding callbacks to whichever is
 * current.
 */
package com.google.android.gms.common.api.internal;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public interface ConnectionState2 {
    /**
     * ConnectionController.runRequest ignores this return value and hands back its own request.
     */
    public ApiRequest executeRequest(ApiRequest request);

    public ApiRequest submitRequest(ApiRequest request);

    public boolean isConnected();

    public void onApiFailed(ConnectionResult result, com.google.android.gms.common.api.Api apiKey, boolean flag);

    public void onConnected(Bundle bundle);

    public void onConnectionSuspended(int cause);

    public void connect();

    void disconnect2();
}
