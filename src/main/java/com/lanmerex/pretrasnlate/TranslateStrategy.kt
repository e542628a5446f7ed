/*
 * Translation backend contract: register one listener, start a request, then cancel it by token.
 */
package com.lanmerex.pretrasnlate

interface TranslateStrategy {

    fun registerTranslateListener(translateListener: TranslateListener)
    fun doSingleTranslate(translateInfo: TranslateInfo)

    fun cancelTranslate(tokenCode:Int)
}
