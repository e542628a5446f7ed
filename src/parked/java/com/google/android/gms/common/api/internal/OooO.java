/*
 * Wraps a non-null Activity and answers type checks and unchecked casts on it. The field is typed
 * Object, so every accessor casts.
 */
package com.google.android.gms.common.api.internal;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

public class OooO {
    public final Object OooO00o;

    public OooO(Activity activity) {
        api.client.OooOOO0_2.OooOOO(activity, "Activity must not be null");
        this.OooO00o = activity;
    }

    public final Activity OooO0OO() {
        return (Activity) OooO00o;
    }

    /**
     * The constructor accepts only an Activity, so OooO0O0 is always true for a built instance;
     * this cast throws ClassCastException unless OooO00o is true.
     */
    public final FragmentActivity OooO0Oo() {
        return (FragmentActivity) OooO00o;
    }

    public final boolean OooO0O0() {
        return OooO00o instanceof Activity;
    }

    public final boolean OooO00o() {
        return OooO00o instanceof FragmentActivity;
    }
}
