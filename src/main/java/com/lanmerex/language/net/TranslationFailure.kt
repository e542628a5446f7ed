/*
 * An exception whose message is errorType, with an optional numeric errorCode.
 */
package com.lanmerex.language.net

class TranslationFailure(
    val errorType: String,
    val errorCode: Int? = null
) : Exception(errorType)
