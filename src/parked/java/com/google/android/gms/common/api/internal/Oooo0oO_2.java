/*
 * Drives a client connection through two steps: step 0 creates per-client callbacks, optionally
 * builds a sign-in client and waits for its result, and step 1 (OooO) connects the remaining
 * clients in a background task. Each client callback is first checked against the current step by
 * OooOOo0 and then counted down by Oooo0O0, which keeps the lowest-priority-number failure in
 * OooO0o0. When the count reaches zero, the step either fails through OooOOO or finishes through
 * OooOO0. Background futures are kept in OooOo0, so every failure or teardown cancels them first.
 * Per-key results are shared with the controller OooO00o through its OooO map, and the clients
 * through its OooO0oo map.
 */
package com.google.android.gms.common.api.internal;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import app.play.services.AvailabilityChecker;
import api.client.ClientSettings;
import api.client.Preconditions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.OooO00o_2;
import com.google.android.gms.common.api.OooO0o0_2;
import com.google.android.gms.common.internal.OooO0O0_2;
import com.google.android.gms.common.internal.zay;
import com.google.android.gms.signin.internal.zak;
import signin2.SignInCallbacks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.locks.Lock;

public final class Oooo0oO_2 implements OoooO_2 {
    // Best failure seen so far in the current step.
    public ConnectionResult OooO0o0;
    // The controller that owns this state.
    public final OoooOOO_2 OooO00o;
    // Requested APIs mapped to whether each one is required.
    public final Map OooOOoo;
    // Priority of the failure held in OooO0o0.
    public int OooO0o;
    // Current connection step: 0 for bindings and sign-in, 1 for remote services.
    public int OooO0oO = 0;
    /**
     * Passed to the builder when the sign-in client is created.
     */
    public final Context OooO0OO;
    /**
     * OooO0O0 requires this to be non-null when a sign-in client is built; OooOoO returns an empty
     * set when it is null.
     */
    public final ClientSettings OooOOo;
    /**
     * Used by OooOO0O to decide whether a client failure still competes as the step's failure.
     */
    public final AvailabilityChecker OooO0Oo;
    /**
     * Returned by OooOoo; Oooo0o_2 tasks hold it while they change this state.
     */
    public final Lock OooO0O0;
    // Connection hints collected from the connected clients.
    public final Bundle OooO = new Bundle();
    // Callbacks still expected for the current step.
    public int OooO0oo;
    /**
     * Used only in OooO0O0, where it must be non-null if sign-in is needed.
     */
    public final OooO00o_2.OooO00o_3 OooOo00;
    // Whether a sign-in has to happen before the clients connect.
    public boolean OooOOO0;
    // Whether the account has been resolved by sign-in.
    public boolean OooOOO;
    // Whether the resolved account is saved as the default one.
    public boolean OooOOo0;
    // Keys of the clients that require sign-in.
    public final Set OooOO0 = new HashSet();
    // The ongoing sign-in client, if any.
    public SignInCallbacks OooOO0O;
    // Account accessor handed over by the sign-in response.
    public OooO0O0_2 OooOOOO;
    // Whether the account accessor is passed back to the sign-in client.
    public boolean OooOOOo;
    // Whether a failed sign-in may be skipped.
    public boolean OooOO0o;
    // Pending background tasks of this state.
    public final ArrayList OooOo0 = new ArrayList();

    /**
     * Only stores the collaborators; no connection work starts until OooO0O0 is called.
     */
    public Oooo0oO_2(OoooOOO_2 connectionController, ClientSettings clientSettings, Map map, AvailabilityChecker availabilityChecker, OooO00o_2.OooO00o_3 clientBuilder, Lock lock, Context context) {
        this.OooO00o = connectionController;
        this.OooOOo = clientSettings;
        this.OooOOoo = map;
        this.OooO0Oo = availabilityChecker;
        this.OooOo00 = clientBuilder;
        this.OooO0O0 = lock;
        this.OooO0OO = context;
    }

    /**
     * Returns a readable name for a connection step.
     */
    public static final String OooOOo(int i) {
        String str;
        // Every value other than 0 maps to the second name, so only 0 and 1 are meaningful here.
        switch (i) {
            case 0:
                str = "STEP_SERVICE_BINDINGS_AND_SIGN_IN";
                break;
            default:
                str = "STEP_GETTING_REMOTE_SERVICE";
                break;
        }
        return str;
    }

    public final void OooO() {
        // A nonzero counter means step 0 still has outstanding callbacks; the call returns, and a
        // later event calls it again.
        if (OooO0oo != 0) {
            return;
        }
        if (OooOOO0) {
            // When sign-in is needed, step 1 waits until OooOo00 has resolved the account or
            // OooOO0o has skipped sign-in.
            if (!OooOOO) {
                return;
            }
        }

        ArrayList arrayList = new ArrayList();
        // The step and counter are reset before the loop because Oooo0O0 decrements the new
        // counter for keys that are already answered.
        OooO0oO = 1;
        Map map = OooO00o.OooO0oo;
        // One expected callback per client: with 3 clients, one of which already has a result, the
        // counter is 3, the loop counts 1 down, and the other 2 are left to the background task.
        OooO0oo = map.size();
        Set<OooO00o_2.OooO0OO_2> keys = map.keySet();
        for (OooO00o_2.OooO0OO_2 clientKey : keys) {
            // A key with a stored result counts as answered at once, so Oooo0O0 may finish or fail
            // the whole step right here.
            if (OooO00o.OooO.containsKey(clientKey)) {
                if (Oooo0O0()) {
                    OooOO0();
                }
            } else {
                arrayList.add((OooO00o_2.OooO0o) map.get(clientKey));
            }
        }
        // The future is kept so OooOOOo can cancel the task.
        if (!arrayList.isEmpty()) {
            OooOo0.add(OoooOOo_2.OooO00o().submit(new Oooo0_2(this, arrayList)));
        }
    }

    /**
     * Called when the given API client has successfully connected.
     */
    @Override
    public final void OooO0o(Bundle bundle) {
        // Accepted only during step 1; in any other step OooOOo0 runs the failure path instead.
        if (OooOOo0(1)) {
            // Hints from all clients merge into one bundle; a null bundle only counts toward
            // completion.
            if (bundle != null) {
                this.OooO.putAll(bundle);
            }
            if (Oooo0O0()) {
                OooOO0();
            }
        }
    }

    @Override
    public final boolean OooO00o() {
        // Order: cancel tasks, disconnect sign-in with the account cleared, then pass null to the
        // controller's OooOO0O; always returns true.
        OooOOOo();
        OooOOOO(true);
        OooO00o.OooOO0O(null);
        return true;
    }

    @Override
    public final void OooO0O0() {
        OoooOOO_2 controller = OooO00o;
        // Clearing matters because both steps treat any key present here as already answered.
        controller.OooO.clear();
        OooOOO0 = false;
        OooO0o0 = null;
        OooO0oO = 0;
        // Skipping a failed sign-in stays allowed until an optional client that needs sign-in is
        // found.
        OooOO0o = true;
        OooOOO = false;
        OooOOOo = false;
        Map clientCallbacks = new HashMap();
        boolean hasFirstPriorityApi = false;
        Set<OooO00o_2> apis = OooOOoo.keySet();
        for (OooO00o_2 api : apis) {
            OooO00o_2.OooO0o client = (OooO00o_2.OooO0o) Preconditions.checkNotNull((OooO00o_2.OooO0o) controller.OooO0oo.get(api.OooO0OO()));
            // If any API's OooO00o().OooO0O0() returns 1, sign-in is dropped at the check below,
            // though required keys are still collected.
            hasFirstPriorityApi |= api.OooO00o().OooO0O0() == 1;
            // Unboxing assumes every API in the map has a non-null flag.
            boolean required = (Boolean) OooOOoo.get(api);
            // Clients whose OooOO0() is true need sign-in; required ones go into OooOO0 so OooOO0o
            // can mark them, and an optional one forbids skipping.
            if (client.OooOO0()) {
                OooOOO0 = true;
                if (required) {
                    OooOO0.add(api.OooO0OO());
                } else {
                    OooOO0o = false;
                }
            }
            clientCallbacks.put(client, new OooOooo_2(this, api, required));
        }
        if (hasFirstPriorityApi) {
            OooOOO0 = false;
        }
        if (OooOOO0) {
            ClientSettings settings = OooOOo;
            Preconditions.checkNotNull(settings);
            OooO00o_2.OooO00o_3 builder = OooOo00;
            Preconditions.checkNotNull(builder);
            OooO0o0_2 apiClient = controller.OooOOOo;
            // Ties the settings to the identity hash of the controller's OooOOOo object.
            settings.setClientSessionId(System.identityHashCode(apiClient));
            Oooo0o0_2 signInCallbacks = new Oooo0o0_2(this, null);
            // One callback object is passed as both callback arguments.
            OooOO0O = (SignInCallbacks) builder.OooO0OO(OooO0OO, apiClient.OooOO0(), settings, settings.getSignInOptions(), signInCallbacks, signInCallbacks);
        }
        // Step 0 waits for one callback per client in the controller map.
        OooO0oo = controller.OooO0oo.size();
        // The per-client callbacks go to a background task, and its future is kept for
        // cancellation.
        OooOo0.add(OoooOOo_2.OooO00o().submit(new Oooo00o_2(this, clientCallbacks)));
    }

    @Override
    public final void OooO0OO() {
    }

    /**
     * Completes a successful connection in this order: controller OooOO0, a background OooOooO_2
     * task, sign-in handling, disconnecting clients that have a stored result, then delivering
     * hints.
     */
    public final void OooOO0() {
        OooO00o.OooOO0();
        OoooOOo_2.OooO00o().execute(new OooOooO_2(this));
        SignInCallbacks signInCallbacks = OooOO0O;
        if (signInCallbacks != null) {
            // The accessor is saved only when the sign-in response asked for it; checkNotNull
            // fails if none arrived.
            if (OooOOOo) {
                signInCallbacks.saveDefaultAccount(
                        (OooO0O0_2) Preconditions.checkNotNull(OooOOOO),
                        OooOOo0);
            }
            // The sign-in client is disconnected without clearing the account.
            OooOOOO(false);
        }
        // Clients that have an entry in the result map are disconnected before success is
        // reported.
        Set completedKeys = OooO00o.OooO.keySet();
        for (Object k : completedKeys) {
            OooO00o_2.OooO0o client = (OooO00o_2.OooO0o) Preconditions.checkNotNull((OooO00o_2.OooO0o) OooO00o.OooO0oo.get((OooO00o_2.OooO0OO_2) k));
            client.disconnect();
        }
        Bundle connectionHint = OooO;
        // An empty bundle is delivered as null.
        if (true == connectionHint.isEmpty()) {
            connectionHint = null;
        }
        OooO00o.OooOOo0.OooO00o(connectionHint);
    }

    public final void OooOO0O(ConnectionResult connectionResult, OooO00o_2 api, boolean fromClient) {
        int priority = api.OooO00o().OooO0O0();
        // A client-reported failure competes only when o0000OO0() is true or the checker returns a
        // resolution intent; failures with fromClient false always compete.
        if (!fromClient || connectionResult.o0000OO0() || OooO0Oo.getErrorResolutionIntent(connectionResult.o0000O0O()) != null) {
            // The lower priority number wins, and on a tie the first stays: priorities 2 then 1
            // keep the second, 1 then 1 keep the first.
            if (this.OooO0o0 == null || priority < OooO0o) {
                this.OooO0o0 = connectionResult;
                OooO0o = priority;
            }
        }
        // Every reported key is stored, which marks it answered for OooO and OooOO0.
        OooO00o.OooO.put(api.OooO0OO(), connectionResult);
    }

    public final void OooOO0o() {
        // Lets OooO proceed without a resolved account.
        OooOOO0 = false;
        OooO00o.OooOOOo.OooOOOo = Collections.EMPTY_SET;
        // Required sign-in clients without a result get code 17, so OooO counts them answered and
        // OooOO0 disconnects them.
        for (OooO00o_2.OooO0OO_2 anonymousClientKey : (Set<OooO00o_2.OooO0OO_2>) OooOO0) {
            if (!OooO00o.OooO.containsKey(anonymousClientKey)) {
                OooO00o.OooO.put(anonymousClientKey, new ConnectionResult(17, null));
            }
        }
    }

    public final void OooOOO(ConnectionResult connectionResult) {
        // Cancels tasks, disconnects sign-in (clearing the account only when o0000OO0() is false),
        // then hands the result to the controller and to its OooOOo0.
        OooOOOo();
        OooOOOO(!connectionResult.o0000OO0());
        OooO00o.OooOO0O(connectionResult);
        OooO00o.OooOOo0.OooO0O0(connectionResult);
    }

    public final boolean OooOOO0(ConnectionResult connectionResult) {
        // Skipping is allowed only when no optional client needs sign-in and o0000OO0() is false.
        return OooOO0o && !connectionResult.o0000OO0();
    }

    public final void OooOOOO(boolean z) {
        SignInCallbacks signInCallbacks = OooOO0O;
        if (signInCallbacks != null) {
            // The account is cleared only if the sign-in client is still connected and z is true;
            // the accessor is dropped either way.
            if (signInCallbacks.isConnected() && z) {
                signInCallbacks.clearAccount();
            }
            signInCallbacks.disconnect();
            ClientSettings clientSettings = (ClientSettings) Preconditions.checkNotNull(this.OooOOo);
            OooOOOO = null;
        }
    }

    public final void OooOOOo() {
        ArrayList arrayList = OooOo0;
        int i = 0;
        // cancel(true) interrupts a started task; Oooo0o_2 checks Thread.interrupted after taking
        // the lock, so a task waiting on it does nothing.
        for (int size = arrayList.size(); i < size; size = size) {
            ((Future) arrayList.get(i)).cancel(true);
            ++i;
        }
        // After clearing, a second call does nothing.
        arrayList.clear();
    }

    public final boolean OooOOo0(int i) {
        // True when the callback belongs to the current step; otherwise the method logs both step
        // names with a stack trace, fails with code 8 and returns false, so callers just stop.
        if (this.OooO0oO == i) {
            return true;
        }

        Log.w("GACConnecting", OooO00o.OooOOOo.OooOOo());
        Log.w("GACConnecting", "Unexpected callback in " + toString());
        int remain = OooO0oo;
        Log.w("GACConnecting", new StringBuilder(String.valueOf(remain).length() + 22).append("mRemainingConnections=").append(remain).toString());
        String s1 = OooOOo(OooO0oO);
        String s2 = OooOOo(i);
        Log.e("GACConnecting", new StringBuilder(String.valueOf(s1).length() + 70 + String.valueOf(s2).length()).append("GoogleApiClient connecting is in step ").append(s1).append(" but received callback for step ").append(s2).toString(), new Exception());
        OooOOO(new ConnectionResult(8, null));
        return false;
    }

    @Override
    public final OooO0Oo_2 OooO0o0(OooO0Oo_2 request) {
        // Requests made before connection are queued on the controller's OooOOOo object and
        // returned unchanged.
        OooO00o.OooOOOo.OooO0oo.add(request);
        return request;
    }

    @Override
    public final OooO0Oo_2 OooO0Oo(OooO0Oo_2 request) {
        throw new IllegalStateException("GoogleApiClient is not connected yet.");
    }

    @Override
    public final void OooO0oO(int i) {
        // Any call fails the connection with code 8; the argument is ignored.
        OooOOO(new ConnectionResult(8, null));
    }

    @Override
    public final void OooO0oo(ConnectionResult connectionResult, OooO00o_2 api, boolean z) {
        // A step-1 failure is recorded and then counted; a callback in the wrong step fails the
        // connection instead.
        if (OooOOo0(1)) {
            OooOO0O(connectionResult, api, z);
            if (Oooo0O0()) {
                OooOO0();
            }
        }
    }

    public final boolean OooOOoo() {
        // This method and the ones below only forward to the step logic above.
        return Oooo0O0();
    }

    public final boolean OooOo(ConnectionResult connectionResult) {
        return OooOOO0(connectionResult);
    }

    public final void OooOo0() {
        OooO();
    }

    public final void OooOo00(zak signInResponse) {
        // Sign-in results are accepted only in step 0.
        if (!OooOOo0(0)) {
            return;
        }
        ConnectionResult mResult = signInResponse.o0000O0();
        // Even when sign-in succeeds, the account response must also succeed; otherwise the result
        // is logged with Log.wtf and the connection fails.
        if (mResult.o0000OO()) {
            zay accountResponse = (zay) Preconditions.checkNotNull(signInResponse.o0000O0O());
            mResult = accountResponse.o0000O0O();
            if (!mResult.o0000OO()) {
                String valueOf = String.valueOf(mResult);
                Log.wtf("GACConnecting", new StringBuilder(String.valueOf(valueOf).length() + 48).append("Sign-in succeeded with resolve account failure: ").append(valueOf).toString(), new Exception());
                OooOOO(mResult);
                return;
            }
            // Setting these lets OooO start step 1 and OooOO0 save the default account.
            OooOOO = true;
            OooOOOO = (OooO0O0_2) Preconditions.checkNotNull(accountResponse.o0000O0());
            OooOOOo = accountResponse.o000OO();
            OooOOo0 = accountResponse.o0000O();
            OooO();
            return;
        }
        // A skippable failure marks required sign-in clients as failed and continues; any other
        // failure ends the connection.
        if (OooOOO0(mResult)) {
            OooOO0o();
            OooO();
            return;
        }
        OooOOO(mResult);
    }

    public final void OooOo0O(ConnectionResult connectionResult, OooO00o_2 api, boolean z) {
        OooOO0O(connectionResult, api, z);
    }

    public final void OooOoO0(ConnectionResult connectionResult) {
        OooOOO(connectionResult);
    }

    public final boolean OooOoOO(int i) {
        // The argument is ignored; the check is always against step 0.
        return OooOOo0(0);
    }

    public final void OooOo0o() {
        OooOO0o();
    }

    public final Set OooOoO() {
        // With no settings there are no scopes to return.
        if (OooOOo == null) {
            return Collections.EMPTY_SET;
        }
        // The HashSet constructor copies the scopes, so changes to the result do not reach the
        // settings.
        HashSet hashSet = new HashSet(OooOOo.getScopes());
        Map optionsByApi = OooOOo.getOptionsByApi();
        Set<OooO00o_2> apiKeys = optionsByApi.keySet();
        for (OooO00o_2 api : apiKeys) {
            if (!OooO00o.OooO.containsKey(api.OooO0OO())) {
                android.support.v4.media.OooO00o_2.OooO00o(optionsByApi.get(api));
                throw null;
            }
        }
        return hashSet;
    }

    public final Lock OooOoo() {
        return OooO0O0;
    }

    public final OoooOOO_2 OooOoo0() {
        return OooO00o;
    }

    public final Context OooOooO() {
        return OooO0OO;
    }

    public final AvailabilityChecker OooOooo() {
        return OooO0Oo;
    }

    /**
     * Settings for the client.
     */
    public final ClientSettings Oooo0() {
        return OooOOo;
    }

    /**
     * The ongoing sign-in connection.
     */
    public final SignInCallbacks Oooo000() {
        return OooOO0O;
    }

    public final boolean Oooo00O() {
        return OooOOO0;
    }

    public final OooO0O0_2 Oooo00o() {
        return OooOOOO;
    }

    /**
     * Counts down one expected callback; returns true once the step finished without failure.
     */
    public final boolean Oooo0O0() {
        int i = OooO0oo - 1;
        OooO0oo = i;
        // Still waiting: for example, a counter of 3 becomes 2 and the call returns false.
        if (i > 0) {
            return false;
        }
        // A negative counter means more callbacks than expected, so the connection fails with code
        // 8.
        if (i < 0) {
            Log.w("GACConnecting", OooO00o.OooOOOo.OooOOo());
            Log.wtf("GACConnecting", "GoogleApiClient received too many callbacks for the given step. Clients may be in an unexpected state; GoogleApiClient will now disconnect.", new Exception());
            OooOOO(new ConnectionResult(8, null));
            return false;
        }
        ConnectionResult mResult = OooO0o0;
        // With all callbacks in, a stored failure wins: its priority is copied to the controller's
        // OooOOOO and the connection fails, so true comes back only when nothing failed.
        if (mResult != null) {
            OooO00o.OooOOOO = OooO0o;
            OooOOO(mResult);
            return false;
        }
        return true;
    }
}
