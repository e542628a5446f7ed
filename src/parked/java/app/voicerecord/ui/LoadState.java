/*
 * Lists four loading states: before loading, loading, success and error.
 */
package app.voicerecord.ui;

import o0OOoOo.OooO00o_2;
import o0OOoOo.OooO0O0_2;

public enum LoadState{
    BEFORE_LOADING, LOADING, SUCCESS, ERROR;

    private static final OooO00o_2<LoadState>stateValues =OooO0O0_2.OooO00o(values());
}
