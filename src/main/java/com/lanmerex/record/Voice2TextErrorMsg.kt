/*
 * Recognition failure reasons with display text. Two of them are read from string resources when
 * the enum first loads, so the application context must exist by then.
 */
package com.lanmerex.record

import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.R

enum class Voice2TextErrorMsg(val msg: String) {
    NO_VOICE_FILE("The recorded file does not exist"),
    DURATION_TOO_LONG(ApplicationLoader.applicationContext.getString(R.string.voice_to_text_too_long)),
    NETWORK_ERROR(ApplicationLoader.applicationContext.getString(R.string.network_error));
}
