/*
 * Bundles a client's connection settings: account, requested scopes, per-API options, package
 * name, sign-in options and the client class name. The constructor turns null inputs into empty
 * collections or default options. It derives allRequiredScopes from a copy of scopes. With an
 * empty per-API map, which Builder always supplies, the two sets hold the same elements. Builder
 * collects the few values a caller can set, and build() fills every other constructor argument
 * with a fixed default. Only sessionId can change after construction, through setSessionId.
 */
package api.client;

import android.accounts.Account;
import android.view.View;

import androidx.collection.ArraySet;

import java.util.Collections;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import signin2.SignInOptions;

public final class ClientSettings {
    public final Account account;
    /**
     * Built from a HashSet copy of scopes, so later changes to the set passed in do not reach it.
     */
    public final Set allRequiredScopes;
    public final Map optionsByApi;
    public final String packageName;
    public final Set scopes;
    public final View view;
    public final int gravity;
    public final SignInOptions options;
    /**
     * Null until setSessionId is called.
     */
    public Integer sessionId;
    public final String realClientClassName;

    public ClientSettings(Account account, Set set, Map map, int gravity, View view, String packageName, String realClientClassName, SignInOptions signInOptions, boolean flag) {
        this.account = account;
        // A null set becomes the shared empty set; otherwise the caller's set is wrapped
        // read-only, not copied.
        this.scopes = set == null ? Collections.EMPTY_SET : Collections.unmodifiableSet(set);
        this.optionsByApi = map == null ? Collections.EMPTY_MAP : map;
        this.view = view;
        this.gravity = gravity;
        this.packageName = packageName;
        this.realClientClassName = realClientClassName;
        // Null sign-in options fall back to SignInOptions.DEFAULT_OPTIONS, so options is never
        // null.
        this.options = signInOptions == null ? SignInOptions.DEFAULT_OPTIONS : signInOptions;
        HashSet hashSet = new HashSet(this.scopes);
        Iterator it = this.optionsByApi.values().iterator();
        // Any per-API options entry aborts construction.
        if (it.hasNext()) {
            android.support.v4.media.OooO00o_2.OooO00o(it.next());
            throw null;
        }
        this.allRequiredScopes = Collections.unmodifiableSet(hashSet);
    }

    public final String getRealClientClassName() {
        return this.realClientClassName;
    }

    public Account getAccount() {
        return this.account;
    }

    public String getAccountName() {
        Account account = this.account;
        if (account != null) {
            return account.name;
        }
        return null;
    }

    /**
     * When no account was set, this builds a new placeholder Account on every call, so two calls
     * never return the same instance.
     */
    public Account getAccountOrDefault() {
        Account account = this.account;
        return account != null ? account : new Account("<<default account>>", "com.google");
    }

    public Set getAllRequiredScopes() {
        return this.allRequiredScopes;
    }

    public String getPackageName() {
        return this.packageName;
    }

    /**
     * The api argument only feeds the options lookup; every API gets the same shared scopes set
     * back.
     */
    public Set getScopesForApi(com.google.android.gms.common.api.OooO00o_2 api) {
        android.support.v4.media.OooO00o_2.OooO00o(this.optionsByApi.get(api));
        return this.scopes;
    }

    public Set getScopes() {
        return this.scopes;
    }

    public final Map getOptionsByApi() {
        return this.optionsByApi;
    }

    public final SignInOptions getOptions() {
        return this.options;
    }

    public final Integer getSessionId() {
        return this.sessionId;
    }

    public final void setSessionId(Integer sessionId) {
        this.sessionId = sessionId;
    }

    public static final class Builder {
        public Account account;
        public ArraySet scopes;
        public String packageName = null;
        /**
         * Final and fixed at the default, so every built ClientSettings carries
         * SignInOptions.DEFAULT_OPTIONS.
         */
        public final SignInOptions options = SignInOptions.DEFAULT_OPTIONS;
        public String realClientClassName = null;

        /**
         * Creates the ArraySet on the first call, and repeated scopes collapse because it is a
         * set. If this is never called, scopes stays null and the constructor substitutes the
         * empty set.
         */
        public final Builder addScopes(Collection collection) {
            if (this.scopes == null) {
                this.scopes = new ArraySet();
            }
            this.scopes.addAll(collection);
            return this;
        }

        public final Builder setAccount(Account account) {
            this.account = account;
            return this;
        }

        public final Builder setRealClientClassName(String realClientClassName) {
            this.realClientClassName = realClientClassName;
            return this;
        }

        public Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        /**
         * Passes a null options map, gravity 0, no view and false for the flag, so only account,
         * scopes, package name and class name vary between built settings.
         */
        public ClientSettings build() {
            return new ClientSettings(this.account, this.scopes, null, 0, null, this.packageName, this.realClientClassName, this.options, false);
        }
    }
}
