/*
 * Callbacks that a translation strategy fires when translation starts, succeeds or fails.
 */
package com.lanmerex.pretrasnlate

interface TranslateListener {
    fun beginTranslate()

    fun translateFinished(translatedMessage: CharSequence)

    fun translateFailed(e:Throwable)
}
