/*
 * Lets any result type expose its Status through Oooo0OO.
 */
package com.google.android.gms.common.api;

public interface OooOO0O {

    Status Oooo0OO();

}
