/*
 * Flattens a message into an ordered list of texts to translate and writes the translated list
 * back onto the message. The order is the voice transcription, then the message body, then either
 * the poll question, answers and solution, or the web-page site name, title, author and
 * description. Results are matched only by position, so collectTranslatableTexts and
 * applyTranslation must test the same conditions in the same order. For polls, snapshotFor builds
 * a TranslationSnapshot that keeps emoji-only answers and a byte fingerprint of the poll, so
 * results can be checked against the current message and the kept answers reinserted. The stage
 * logger keeps its own timestamp across calls.
 */
package com.lanmerex.language

import android.os.SystemClock
import app.bot.auth.NexusWrapException
import app.translate2.WebPageInfo
import chartools.WeakCharacterHelp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.lanmerex.tlog.TLog
import org.telegram.messenger.Emoji
import org.telegram.messenger.MessageObject
import org.telegram.tgnet.SerializedData
import org.telegram.tgnet.TLRPC
import org.telegram.tgnet.tl.TL_stories

object MessageTranslateContentReqBuildHelp {

    /**
     * Thrown only inside applyTranslation when the translated list no longer lines up with the
     * message's current content, and caught there so no partial result is written.
     */
    class StructureChangeException : Exception()

    /**
     * Finds the translated answer whose option bytes equal the given answer's; falls back to the
     * original text when the message is not marked translated, no match exists, or the original
     * answer is a single emoji.
     */
    @JvmStatic
    fun getTranslatedAnswerText(answer: TLRPC.PollAnswer, messageObject: MessageObject?): TLRPC.TL_textWithEntities {
        val translatedPoll = if (messageObject != null && messageObject.translated)
            messageObject.messageOwner?.translatedPoll as? DialogsTranslateController.PollText else null
        val translatedAnswer = translatedPoll?.answers?.firstOrNull { it.option.contentEquals(answer.option) }
        return if (translatedAnswer != null) {
            if (isEmojiOnly(answer.text)) answer.text else translatedAnswer.text
        } else {
            answer.text
        }
    }

    /**
     * Trims characters WeakCharacterHelp treats as weak from both ends, then requires exactly one
     * emoji to span the rest; null, empty or all-weak text gives false.
     */
    fun isEmojiOnly(entities: TLRPC.TL_textWithEntities?): Boolean {
        val text = entities?.text ?: return false
        val start = text.indexOfFirst { !WeakCharacterHelp.isWeakChar(it) }
        if (start < 0) return false
        val endExclusive = text.indexOfLast { !WeakCharacterHelp.isWeakChar(it) } + 1
        // When custom-emoji entities exist, only the first one is checked; for example start 1 and
        // endExclusive 3 need an entity with offset 1 and length 2.
        val customEmojiEntities = entities.entities?.filterIsInstance<TLRPC.TL_messageEntityCustomEmoji>()
        if (!customEmojiEntities.isNullOrEmpty()) {
            val entity = customEmojiEntities.firstOrNull() ?: return false
            return entity.offset == start && entity.length == endExclusive - start
        }
        // Ranges come from the trimmed substring, so range positions are relative to start rather
        // than to the full text.
        val ranges = Emoji.parseEmojis(text.subSequence(start, endExclusive))
        val range = ranges.firstOrNull() ?: return false
        return range.start == 0 &&
            range.end == endExclusive - start &&
            Emoji.isValidEmoji(range.code)
    }

    /**
     * Each added item becomes one slot in the translation request, and applyTranslation consumes
     * slots in this exact order.
     */
    fun collectTranslatableTexts(messageObject: MessageObject): ArrayList<TLRPC.TL_textWithEntities> {
        val result = ArrayList<TLRPC.TL_textWithEntities>()
        messageObject.messageOwner?.let { message ->
            if (message.voiceTranscription != null && message.voiceTranscriptionFinal && message.voiceTranscriptionOpen) {
                result.add(TLRPC.TL_textWithEntities().apply {
                    text = messageObject.messageOwner.voiceTranscription
                })
            }
            if (!message.message.isNullOrEmpty()) {
                result.add(TLRPC.TL_textWithEntities().apply {
                    text = messageObject.messageOwner.message
                    entities = messageObject.messageOwner.entities
                })
            }
            val media = MessageObject.getMedia(messageObject.messageOwner)
            when {
                messageObject.type == MessageObject.TYPE_POLL -> {
                    // A poll-typed message without poll media returns whatever was already
                    // collected, without adding web-page fields.
                    if (media !is TLRPC.TL_messageMediaPoll) return result
                    val poll = media
                    poll.poll?.let { pollData ->
                        result.add(TLRPC.TL_textWithEntities().apply {
                            text = pollData.question.text
                            entities = pollData.question.entities
                        })
                        pollData.answers.forEach { answer ->
                            result.add(TLRPC.TL_textWithEntities().apply {
                                text = answer.text.text
                                entities = answer.text.entities
                            })
                        }
                    }
                    // The solution slot is appended after all answers and only when the solution
                    // text is non-empty.
                    val solution = poll.results
                    if (!solution?.solution.isNullOrEmpty()) {
                        result.add(TLRPC.TL_textWithEntities().apply {
                            text = solution?.solution
                            entities = solution?.solution_entities
                        })
                    }
                }

                // The non-null assertion relies on isTranslatableWebPage having already confirmed
                // a TL_webPage in the media.
                isTranslatableWebPage(messageObject) -> {
                    val webPage = media?.webpage!!
                    // Only non-null fields get a slot, so the count can vary from zero to four;
                    // applyTranslation repeats the same null checks to stay aligned.
                    webPage.site_name?.let {
                        result.add(TLRPC.TL_textWithEntities().apply {
                            text = it
                        })
                    }
                    webPage.title?.let {
                        result.add(TLRPC.TL_textWithEntities().apply {
                            text = it
                        })
                    }
                    webPage.author?.let {
                        result.add(TLRPC.TL_textWithEntities().apply {
                            text = it
                        })
                    }
                    webPage.description?.let {
                        result.add(TLRPC.TL_textWithEntities().apply {
                            text = it
                        })
                    }
                }
            }
        }
        return result
    }

    /**
     * Returns true only when every translated item was consumed in the expected order; message
     * fields are written only after all checks pass.
     */
    fun applyTranslation(messageObject: MessageObject, translated: ArrayList<TLRPC.TL_textWithEntities>)
            : Boolean {
        val message = messageObject.messageOwner ?: return false
        return try {
            var index = 0
            var voiceTranscription: TLRPC.TL_textWithEntities? = null
            var messageText: TLRPC.TL_textWithEntities? = null
            var pollText: DialogsTranslateController.PollText? = null
            var mediaInfo: WebPageInfo? = null

            if (message.voiceTranscription != null && message.voiceTranscriptionFinal && message.voiceTranscriptionOpen) {
                if (translated.size <= index) throw StructureChangeException()
                voiceTranscription = translated[index++]
            }
            if (!message.message.isNullOrEmpty()) {
                if (translated.size <= index) throw StructureChangeException()
                // The translated body is combined with the original text and entities through
                // TranslationManager.mergeEntities instead of being stored directly.
                messageText = TranslationManager.mergeEntities(
                    TLRPC.TL_textWithEntities().apply {
                        text = messageObject.messageOwner.message
                        entities = messageObject.messageOwner.entities
                    },
                    translated[index++]
                )
            }

            val media = MessageObject.getMedia(messageObject.messageOwner)
            when {
                messageObject.type == MessageObject.TYPE_POLL -> {
                    if (media !is TLRPC.TL_messageMediaPoll) throw StructureChangeException()
                    val poll = media.poll ?: throw StructureChangeException()
                    pollText = DialogsTranslateController.PollText().also {
                        // Poll slots also need non-null text, unlike the voice and web-page slots,
                        // which only check the count.
                        if (translated.size <= index || translated[index].text == null) {
                            throw StructureChangeException()
                        }
                        it.question = translated[index++]
                        poll.answers.forEach { answer ->
                            if (translated.size <= index || translated[index].text == null) {
                                throw StructureChangeException()
                            }
                            it.answers.add(TLRPC.TL_pollAnswer().also { pollAnswer ->
                                pollAnswer.text = translated[index++]
                                pollAnswer.option = answer.option
                            })
                        }
                        val solution = media.results
                        if (solution?.solution.isNullOrEmpty()) {
                            // Leaving the also block with no solution keeps index unchanged, so
                            // any extra item is caught by the final count check.
                            return@also
                        }
                        if (translated.size <= index || translated[index].text == null) {
                            throw StructureChangeException()
                        }
                        it.solution = translated[index++]
                    }
                }

                else -> {
                    // Every non-poll message gets a WebPageInfo, which stays empty when the page
                    // is not translatable.
                    mediaInfo = WebPageInfo().also {
                        if (isTranslatableWebPage(messageObject)) {
                            media?.webpage!!.let { webPage ->
                                if (webPage.site_name != null) {
                                    if (translated.size <= index) throw StructureChangeException()
                                    it.setName(translated[index++].text)
                                }
                                if (webPage.title != null) {
                                    if (translated.size <= index) throw StructureChangeException()
                                    it.setTitle(translated[index++].text)
                                }
                                if (webPage.author != null) {
                                    if (translated.size <= index) throw StructureChangeException()
                                    it.setAuthor(translated[index++].text)
                                }
                                if (webPage.description != null) {
                                    if (translated.size <= index) throw StructureChangeException()
                                    it.setDescription(translated[index++].text)
                                }
                            }
                        }
                    }
                }
            }

            // Leftover items are treated as a mismatch too, for example three results for a
            // message that now yields two slots.
            if (index != translated.size) throw StructureChangeException()
            voiceTranscription?.let { messageObject.messageOwner.translatedVoiceTranscription = it }
            messageText?.let { messageObject.messageOwner.translatedText = it }
            // Assigned unconditionally, so a poll translation resets this field to null and a
            // non-poll one replaces it.
            messageObject.messageOwner.messageTranslateContent = mediaInfo
            pollText?.let { messageObject.messageOwner.translatedPoll = it }
            true
        } catch (e: StructureChangeException) {
            // The mismatch is recorded as a non-fatal report and the caller receives false.
            FirebaseCrashlytics.getInstance().recordException(
                NexusWrapException("translate-help-structure-change", null)
            )
            false
        }
    }

    /**
     * Requires an unrestricted web-page media holding a TL_webPage; giveaways pass straight away,
     * and without a cached page sponsored messages pass as well.
     */
    fun isTranslatableWebPage(messageObject: MessageObject?): Boolean {
        if (messageObject?.messageOwner == null) return false
        val media = MessageObject.getMedia(messageObject.messageOwner)
        val isTranslatableMedia = !messageObject.isRestrictedMessage &&
                media is TLRPC.TL_messageMediaWebPage && media.webpage is TLRPC.TL_webPage
        val tlWebPage = (if (isTranslatableMedia) media.webpage else null) ?: return false
        if (messageObject.isGiveawayOrGiveawayResults) return true
        // The story check runs only when the page has no cached_page; pages with a cached page
        // fall through to the final return.
        tlWebPage.cached_page ?: run {
            if (messageObject.isSponsored) return true
            if (tlWebPage.type == "telegram_story") {
                // A story preview is only translatable while the story itself is still available
                val story = tlWebPage.attributes.filterIsInstance<TLRPC.TL_webPageAttributeStory>().firstOrNull()
                    ?: return isTranslatableMedia
                val storyItem = story.storyItem
                return storyItem != null && storyItem !is TL_stories.TL_storyItemDeleted
            }
        }
        return isTranslatableMedia
    }

    /**
     * Starting one minute in the past lets the first call log even when elapsedRealtime is still
     * below 60000.
     */
    private var lastStageLogMillis = -60_000L

    // Logs at most once per minute
    fun logStage(stage: String) {
        val now = SystemClock.elapsedRealtime()
        if (now - lastStageLogMillis < 60_000L) return
        lastStageLogMillis = now
        TLog.w("PollTranslation", "stage=$stage")
    }

    // Keeps emoji-only poll answers out of the request so they can be restored untranslated
    fun snapshotFor(message: MessageObject, content: List<TLRPC.TL_textWithEntities>): TranslationSnapshot? {
        // Returns null for non-poll messages, for content whose slot count does not fit the
        // expected layout, or when no answer is emoji-only.
        val poll = pollMediaOf(message) ?: return null
        val pollData = poll.poll ?: return null
        val hasSolution = poll.results?.solution?.isNotEmpty() == true
        // Counts the slots before the answers, which are the question plus any transcription and
        // body. For example, body, question, three answers and a solution give 6 - 3 - 1 = 2.
        val emojiPrefixCount = content.size - pollData.answers.size - if (hasSolution) 1 else 0
        if (emojiPrefixCount !in 1..3) return null
        val preservedAnswers = pollData.answers
            .mapIndexedNotNull { index, answer ->
                if (!isEmojiOnly(answer.text)) return@mapIndexedNotNull null
                // Continuing that example, answer 1 sits at content index 3, and the original item
                // there is kept under key 3.
                val contentIndex = emojiPrefixCount + index
                contentIndex to content[contentIndex]
            }
            .toMap()
        if (preservedAnswers.isEmpty()) return null
        // The remaining texts keep their relative order, so 6 items with one kept answer leave 5
        // to send.
        val translationTexts = ArrayList<TLRPC.TL_textWithEntities>(content.size - preservedAnswers.size)
        content.forEachIndexed { index, message ->
            if (!preservedAnswers.containsKey(index)) {
                translationTexts.add(message)
            }
        }
        // The fingerprint covers the full content, including kept answers, so any change to the
        // poll or its texts makes matchesSource fail.
        return TranslationSnapshot(translationTexts, preservedAnswers, buildPollFingerprint(poll, content))
    }

    private fun pollMediaOf(messageObject: MessageObject): TLRPC.TL_messageMediaPoll? {
        return MessageObject.getMedia(messageObject.messageOwner) as? TLRPC.TL_messageMediaPoll
    }

    /**
     * Serialises the poll id, answer count, each option's bytes, the content count and every
     * content item; a poll with no data yields an empty array.
     */
    private fun buildPollFingerprint(
        poll: TLRPC.TL_messageMediaPoll,
        content: List<TLRPC.TL_textWithEntities>
    ): ByteArray {
        val pollData = poll.poll ?: return ByteArray(0)
        val data = SerializedData()
        return try {
            data.writeInt64(pollData.id)
            data.writeInt32(pollData.answers.size)
            pollData.answers.forEach { answer -> data.writeByteArray(answer.option) }
            data.writeInt32(content.size)
            content.forEach { item -> item.serializeToStream(data) }
            data.toByteArray()
        } finally {
            // The buffer is released even if serialisation throws.
            data.cleanup()
        }
    }

    /**
     * Prefers the description and falls back to the site name; returns null whenever
     * isTranslatableWebPage rejects the message, which also covers a null message.
     */
    fun getWebPagePreviewText(messageObject: MessageObject?): String? {
        if (!isTranslatableWebPage(messageObject)) return null
        val webPage = MessageObject.getMedia(messageObject!!.messageOwner).webpage
        return webPage.description ?: webPage.site_name
    }

    class TranslationSnapshot(
        val texts: ArrayList<TLRPC.TL_textWithEntities>,
        private val preservedAnswers: Map<Int, TLRPC.TL_textWithEntities>,
        private val source: ByteArray
    ) {
        /**
         * Recollects content from the message as it is now and compares fingerprints byte for
         * byte.
         */
        fun matchesSource(message: MessageObject): Boolean {
            val poll = MessageTranslateContentReqBuildHelp.pollMediaOf(message) ?: return false
            val content = MessageTranslateContentReqBuildHelp.collectTranslatableTexts(message)
            return source.contentEquals(MessageTranslateContentReqBuildHelp.buildPollFingerprint(poll, content))
        }

        /**
         * Returns null when the count of translated items differs from the count of texts sent.
         */
        fun buildResult(translated: List<TLRPC.TL_textWithEntities>): TLRPC.TL_messages_translateResult? {
            if (texts.size != translated.size) {
                logStage("result_count")
                return null
            }
            val result = TLRPC.TL_messages_translateResult()
            var translatedIndex = 0
            // Rebuilds the full slot order, taking the kept original at each preserved index and
            // the next translation elsewhere; with 5 texts and key 3 kept, indices 0 to 5 are
            // filled and index 3 gets the original.
            repeat(texts.size + preservedAnswers.size) { index ->
                result.result.add(
                    preservedAnswers[index] ?: translated[translatedIndex++]
                )
            }
            return result
        }
    }

    /**
     * A poll or a translatable web-page preview is sent as the plain texts collected here
     * (collectTranslatableTexts), so it never takes the server's own message translation.
     */
    @JvmStatic
    fun requiresPlainTranslation(messageObject: MessageObject?): Boolean {
        if (messageObject?.messageOwner == null) return false
        return pollMediaOf(messageObject) != null || isTranslatableWebPage(messageObject)
    }

    /** The object itself, for the Java callers' `MessageTranslateContentReqBuildHelp.instance`. */
    @JvmField
    val instance: MessageTranslateContentReqBuildHelp = this

    /**
     * A message whose translatable texts include a web-page preview is sent as those texts rather
     * than by its message id.
     */
    @JvmStatic
    fun requiresTextRequest(messageObject: MessageObject?): Boolean = isTranslatableWebPage(messageObject)
}
