/*
 * Logging entry point; i takes a message but has an empty body.
 */
package com.lanmerex.banner.util;

public class LogUtils {
    public static void i(String debug) {
    }
}
