/*
 * Unchecked exception for bad watch-video history data, carrying only a message.
 */
package com.lanmerex.watchvideo

class WatchVideoHistoryDataException(message: String) : RuntimeException(message)
