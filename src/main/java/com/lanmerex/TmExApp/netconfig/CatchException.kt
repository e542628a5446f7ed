/*
 * Wraps a failure caught around a backend request for the crash reporter: the message names the
 * request ("exploreDetail-...", "addFileToMyDisk-...") and the cause keeps the original stack.
 */
package com.lanmerex.TmExApp.netconfig

class CatchException(message: String, cause: Throwable) : Exception(message, cause)
