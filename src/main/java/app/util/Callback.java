/*
 * Two-outcome callback: onError receives a message, success receives an untyped result.
 */
package app.util;

public interface Callback {
     void onError(String msg);
     void success(Object object);
}
