/*
 * Callback interface whose single method hands an Object result and a Throwable to the
 * implementer.
 */
package com.lanmerex.widget;

public interface ResultCallback {
    void onResult(Object result, Throwable throwable);
}
