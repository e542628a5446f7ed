/*
 * Declares a bare exception type that adds no state of its own.
 */
package com.lanmerex.widget

/**
 * The no-argument Exception constructor leaves message and cause null.
 */
class IsLoadingException : Exception()
