/*
 * Base for clients whose account and scopes come from a ClientSettings. The constructor chain
 * narrows the callback types and fills in the shared ConnectionManager and an availability object.
 * It wraps non-null callbacks in adapters for BaseClient, then stores the settings, the account
 * and the validated scopes. Subclasses may override expandScopes, but validateScopes rejects any
 * result that adds a scope not already present. All instances share one static executor.
 */
package api.client;

import android.accounts.Account;
import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Executor;

public abstract class ScopedClient extends BaseClient implements com.google.android.gms.common.api.OooO00o_2.OooO0o, ConnectionChecker {
    /**
     * Shared by every ScopedClient and null until setDefaultExecutor is called; it is volatile so
     * that a value set on one thread is seen by getExecutor on others.
     */
    public static volatile Executor defaultExecutor = null;
    public final Account account;
    public final ClientSettings clientSettings;
    public final Set scopes;

    public static void setDefaultExecutor(Executor executor) {
        defaultExecutor = executor;
    }

    @Override
    public Set getRequiredScopes() {
        // Scopes are reported only when requiresSignIn() returns true; otherwise the empty set is
        // returned even if scopes were configured.
        return requiresSignIn() ? this.scopes : Collections.EMPTY_SET;
    }

    @Override
    public final Account getAccount() {
        return this.account;
    }

    @Override
    public Executor getExecutor() {
        return defaultExecutor;
    }

    @Override
    public final Set getScopes() {
        return this.scopes;
    }

    public final ClientSettings getClientSettings() {
        return this.clientSettings;
    }

    /**
     * Hook for subclasses; the default returns its input unchanged. It runs from the constructor,
     * so an override sees subclass fields before they are initialised.
     */
    public Set expandScopes(Set set) {
        return set;
    }

    /**
     * Every scope in the expanded set must already be in the input. Expanding {a} to {a} or to an
     * empty set passes, while expanding {a} to {a, b} throws because b is new. The expanded set,
     * not the input, is what gets stored.
     */
    public final Set validateScopes(Set set) {
        Set<Scope> expandScopes = expandScopes(set);
        Iterator<Scope> it = expandScopes.iterator();
        while (it.hasNext()) {
            if (!set.contains(it.next())) {
                throw new IllegalStateException("Expanding scopes is not permitted, use implied scopes instead");
            }
        }
        return expandScopes;
    }

    public ScopedClient(Context context, Looper looper, int i, ClientSettings clientSettings, com.google.android.gms.common.api.OooO0o0_2.OooO0O0_2 connectionCallbacks, com.google.android.gms.common.api.OooO0o0_2.OooO0OO_2 connectionFailedListener) {
        this(context, looper, i, clientSettings, (com.google.android.gms.common.api.internal.OooO0o) connectionCallbacks, (com.google.android.gms.common.api.internal.OooOOO_2) connectionFailedListener);
    }

    public ScopedClient(Context context, Looper looper, int i, ClientSettings clientSettings, com.google.android.gms.common.api.internal.OooO0o connectionCallbacks, com.google.android.gms.common.api.internal.OooOOO_2 connectionFailedListener) {
        // Null callbacks fail here with a NullPointerException, whereas the next constructor
        // accepts null and simply passes no adapter.
        this(context, looper, ConnectionManager.getInstance(context), app.play.services.OooO0o0_2.OooOOOo(), i, clientSettings, (com.google.android.gms.common.api.internal.OooO0o) Preconditions.checkNotNull(connectionCallbacks), (com.google.android.gms.common.api.internal.OooOOO_2) Preconditions.checkNotNull(connectionFailedListener));
    }

    public ScopedClient(Context context, Looper looper, ConnectionManager connectionManager, app.play.services.OooO0o0_2 availability, int i, ClientSettings clientSettings, com.google.android.gms.common.api.internal.OooO0o connectionCallbacks, com.google.android.gms.common.api.internal.OooOOO_2 connectionFailedListener) {
        super(context, looper, connectionManager, availability, i, connectionCallbacks == null ? null : new ConnectionCallbacksAdapter(connectionCallbacks), connectionFailedListener != null ? new ConnectionFailedAdapter(connectionFailedListener) : null, clientSettings.getRealClientClassName());
        this.clientSettings = clientSettings;
        this.account = clientSettings.getAccount();
        // These assignments run after the superclass constructor, so scopes, account and
        // clientSettings are still null during any BaseClient code that calls back into this
        // class.
        this.scopes = validateScopes(clientSettings.getAllRequiredScopes());
    }
}
