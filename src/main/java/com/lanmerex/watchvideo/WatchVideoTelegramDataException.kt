/*
 * Unchecked exception with a message and a silent flag that defaults to false.
 */
package com.lanmerex.watchvideo

class WatchVideoTelegramDataException(message: String,val silent:Boolean=false) : RuntimeException(message)
