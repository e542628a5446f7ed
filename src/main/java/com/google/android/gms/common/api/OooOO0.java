/*
 * Mutable holder for one OooOO0O in a public field. The one-argument constructor and OooO0O0 set
 * it, OooO00o reads it, and it stays null after the no-argument constructor.
 */
package com.google.android.gms.common.api;

abstract public class OooOO0 {

    public OooOO0O OooO00o;

    public OooOO0() {
        // Constructor for subclasses
    }

    public OooOO0(OooOO0O result) {
        this.OooO00o = result;
    }

    public OooOO0O OooO00o() {
        return OooO00o;
    }

    public void OooO0O0(OooOO0O result) {
        this.OooO00o = result;
    }

}
