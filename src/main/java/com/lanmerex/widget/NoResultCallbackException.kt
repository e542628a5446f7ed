/*
 * Thrown inside a repository's coroutine when the backend gave no usable result (no service or a
 * null body), so the error listener of the launch sees the failure instead of a silent return.
 */
package com.lanmerex.widget

class NoResultCallbackException : Exception("No result from the backend")
