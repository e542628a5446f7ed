package com.lanmerex.music

/**
 * A playlist's cache has neither tracks nor a marker row: it was never synced with the server.
 */
class NotSyncException : Exception("playlist not synced yet")
