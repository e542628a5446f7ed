package com.lanmerex.mydisk.pager

/**
 * The backend answered a change request (delete, remove, move) with success false.
 */
class FailureException : Exception("the server refused the request")
