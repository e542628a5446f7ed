/*
 * Holds one translation request: translator, text, target language and a cancel token.
 */
package com.lanmerex.pretrasnlate

import com.lanmerex.config.data.SupportTranslator

data class TranslateInfo(
    val supportTranslator: SupportTranslator?,
    val msgToTranslate: CharSequence,
    val toLang: String,
    val tokenCode:Int
)
