/*
 * Normalizes input-dialog text by walking it code point by code point and emoji by emoji, keeping
 * at most 12 logical units. Each ordinary code point costs 1 unit and each renderable emoji costs
 * 2, while emojis that are not renderable are dropped. normalize returns the kept text. validate
 * also reports the unit count and marks the value required when any text is left.
 */
package app.ui2

import org.telegram.messenger.Emoji

object EmojiTextNormalizer : InputDialog.InputValidator {

    override fun normalize(value: CharSequence): String {
        return analyzeEmojis(value).normalized
    }

    override fun validate(value: CharSequence): InputDialog.InputValidator.ValidationResult {
        val analysis = analyzeEmojis(value)
        return InputDialog.InputValidator.ValidationResult(
            normalized = analysis.normalized,
            count = analysis.logicalLength,
            confirmEnabled = analysis.normalized.isNotEmpty()
        )
    }

    data class Analysis(
        val normalized: String,
        val logicalLength: Int
    )

    private data class AppendResult(
        val logicalLength: Int,
        val reachedLimit: Boolean
    )

    private fun analyzeEmojis(value: CharSequence): Analysis {
        if (value.isEmpty()) {
            return Analysis(normalized = "", logicalLength = 0)
        }

        val emojis = Emoji.parseEmojis(value)
        /**
         * This is only an initial capacity; the builder still grows past 96 if needed.
         */
        val builder = StringBuilder(value.length.coerceAtMost(96))
        var processedIndex = 0
        var logicalLength = 0

        emojis.forEach { emoji ->
            if (emoji.start < processedIndex) {
                return@forEach
            }

            val prefix = appendCodePoints(
                value = value,
                startIndex = processedIndex,
                endIndex = emoji.start,
                builder = builder,
                currentLength = logicalLength
            )
            logicalLength = prefix.logicalLength
            // The text before this emoji has filled the limit, so everything from here on, the
            // emoji included, is cut off.
            if (prefix.reachedLimit) {
                return Analysis(
                    normalized = builder.toString(),
                    logicalLength = logicalLength
                )
            }

            if (!Emoji.isRenderableEmoji(emoji.code)) {
                processedIndex = emoji.end
                return@forEach
            }

            val emojiUnits = 2
            // An emoji is never split. With 11 units used, 11 + 2 = 13 exceeds 12, so the emoji
            // and all later text are dropped.
            if (logicalLength + emojiUnits > 12) {
                return Analysis(
                    normalized = builder.toString(),
                    logicalLength = logicalLength
                )
            }

            builder.appendRange(value, emoji.start, emoji.end)
            logicalLength += emojiUnits
            processedIndex = emoji.end
        }

        val suffix = appendCodePoints(
            value = value,
            startIndex = processedIndex,
            endIndex = value.length,
            builder = builder,
            currentLength = logicalLength
        )

        /**
         * Whether the suffix hit the limit makes no difference here, because the builder already
         * ends where appending stopped.
         */
        return Analysis(
            normalized = builder.toString(),
            logicalLength = suffix.logicalLength
        )
    }

    private fun appendCodePoints(
        value: CharSequence,
        startIndex: Int,
        endIndex: Int,
        builder: StringBuilder,
        currentLength: Int
    ): AppendResult {
        var index = startIndex
        var logicalLength = currentLength

        while (index < endIndex) {
            val codePoint = Character.codePointAt(value, index)
            val codePointLength = Character.charCount(codePoint)
            // Checked before appending, so exactly 12 code points fit: a plain string of 13
            // characters keeps 12 and reports reachedLimit.
            if (logicalLength >= 12) {
                return AppendResult(logicalLength = logicalLength, reachedLimit = true)
            }
            builder.appendCodePoint(codePoint)
            logicalLength += 1
            index += codePointLength
        }

        return AppendResult(logicalLength = logicalLength, reachedLimit = false)
    }
}
