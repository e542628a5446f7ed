/*
 * Turns message content into UTF-8 JSON bytes. encodeContent writes text, entities, media,
 * buttons, restriction reasons and flags, while encodeSearchContent writes only text and entities.
 * Both use buildEntitiesArray, so entity objects have the same shape in either output. Enum-like
 * fields are written through their code property, and every list keeps its input order.
 */
package telegram.message

import org.json.JSONArray
import org.json.JSONObject

fun encodeContent(content: TelegramMessageContent): ByteArray = buildContentBytes(content)

fun encodeSearchContent(content: TelegramSearchContent): ByteArray = buildSearchContentBytes(content)

/**
 * An empty entity list still produces an empty array, so the "entities" key is never missing.
 */
fun buildEntitiesArray(entities: List<TelegramMessageEntity>): JSONArray {
    return JSONArray().apply {
        entities.forEach { entity ->
            put(JSONObject().apply {
                put("type", entity.type.code)
                put("offsetUtf16", entity.offsetUtf16)
                put("lengthUtf16", entity.lengthUtf16)
                put("url", entity.url)
            })
        }
    }
}

/**
 * Every list key is always present even when empty, and messageFlags is written as a JSON number
 * taken from the Long.
 */
fun buildContentBytes(content: TelegramMessageContent): ByteArray {
    val root = JSONObject().apply {
        put("text", content.text)
        put("entities", buildEntitiesArray(content.entities))
        put("media", JSONArray().apply {
            content.media.forEach { media ->
                put(JSONObject().apply {
                    put("type", media.type.code)
                    put("spoiler", media.spoiler)
                    put("animated", media.animated)
                    put("hasAudio", media.hasAudio)
                    // A NaN or infinite duration makes JSONObject.put throw JSONException, which
                    // propagates out of encodeContent.
                    put("durationSeconds", media.durationSeconds)
                    put("url", media.url)
                })
            }
        })
        put("buttons", JSONArray().apply {
            content.buttons.forEach { button ->
                put(JSONObject().apply {
                    put("row", button.row)
                    put("column", button.column)
                    put("text", button.text)
                    put("action", button.action.code)
                    put("url", button.url)
                })
            }
        })
        put("restrictionReasons", JSONArray().apply {
            content.restrictionReasons.forEach { reason ->
                put(JSONObject().apply {
                    put("platform", reason.platform)
                    put("reason", reason.reason)
                    put("text", reason.text)
                })
            }
        })
        put("isForwarded", content.isForwarded)
        put("hasReply", content.hasReply)
        put("isGrouped", content.isGrouped)
        put("messageFlags", content.messageFlags)
    }
    // The compact string from toString is encoded as UTF-8, so non-ASCII text keeps its
    // characters.
    return root.toString().toByteArray(Charsets.UTF_8)
}

fun buildSearchContentBytes(content: TelegramSearchContent): ByteArray {
    val root = JSONObject().apply {
        put("text", content.text)
        put("entities", buildEntitiesArray(content.entities))
    }
    return root.toString().toByteArray(Charsets.UTF_8)
}
