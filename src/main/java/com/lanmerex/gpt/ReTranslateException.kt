package com.lanmerex.gpt

import org.telegram.messenger.LocaleController
import org.telegram.messenger.R

/**
 * Raised instead of sending a request when the AI translator is asked to translate its own last
 * output into the same language again; its message is shown to the user as is.
 */
class ReTranslateException : Exception(LocaleController.getString(R.string.AiAlreadyTranslated))
