/*
 * Single-method callback that hands back one result as a plain Object.
 */
package app.util;

public interface ResultCallback {
    void result(Object object);
}
