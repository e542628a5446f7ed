/*
 * Abstract pending result: a caller can register an OooO00o_2 callback that receives a Status,
 * wait for an OooOO0O up to a timeout, or pass an OooOO0o_2 callback.
 */
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

abstract public class OooO0oO {

    public interface OooO00o_2 {

        void OooO00o(Status result);

    }

    
    public abstract void OooO0O0(OooO00o_2 callback);
    
    public abstract OooOO0O OooO0OO(long timeout, TimeUnit unit);

    public abstract void OooO0Oo();

    public abstract void OooO0o0(OooOO0o_2 callback);

}
