/*
 * Connection listener with two callbacks: one receives a Bundle on connect, the other an int cause
 * on suspension.
 */
package com.google.android.gms.common.api.internal;

import android.os.Bundle;

public interface OooO0o {

    void onConnected(Bundle bundle);

    void onConnectionSuspended(int cause);

}
