package com.lanmerex.language

import org.telegram.tgnet.TLRPC

object TranslationTextUtils {
    /**
     * The translated text with its entities: the translation's own, or, when it came back without
     * any, those of the source text that still lie inside the translated text. Null when there is
     * no translated text.
     */
    @JvmStatic
    fun mergeEntities(source: TLRPC.TL_textWithEntities?, translated: TLRPC.TL_textWithEntities?): TLRPC.TL_textWithEntities? {
        val text = translated?.text ?: return null
        val result = TLRPC.TL_textWithEntities()
        result.text = text
        val own = translated.entities
        if (!own.isNullOrEmpty()) {
            result.entities.addAll(own)
        } else {
            source?.entities?.forEach { entity ->
                if (entity.offset >= 0 && entity.length > 0 && entity.offset + entity.length <= text.length) {
                    result.entities.add(entity)
                }
            }
        }
        return result
    }
}
