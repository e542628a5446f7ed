/*
 * Holds a poll draft's question, solution, text fields and answers in a form that can be stored
 * and restored. Each added answer goes into two lists: the live answers list, and answerSnapshots,
 * where its option is kept encoded by ByteStringCodec. After restoring, rebuildAnswers must run to
 * recreate the live list from the snapshots, because isNotEmpty and getAnswers read only the live
 * list.
 */
package com.lanmerex.language

import codec.ByteStringCodec
import org.telegram.tgnet.TLRPC

class PollDraft {
    private var questionEntities: TLRPC.TL_textWithEntities? = null
    private var solutionEntities: TLRPC.TL_textWithEntities? = null
    /**
     * Stored counterpart of answers, with one entry per addAnswer call in the same order.
     */
    private var answerSnapshots: ArrayList<PollAnswerSnapshot>? = null

    // Rebuilt from answerSnapshots after restoring, so it is not serialized.
    @Transient
    private var answers: ArrayList<TLRPC.PollAnswer>? = null

    private var header: String? = null
    private var subtitle: String? = null
    private var footer: String? = null
    private var caption: String? = null

    // True when any part of the draft holds content.
    fun isNotEmpty(): Boolean {
        // A null answers list counts as zero answers.
        val answerCount = answers?.size ?: 0
        return !(questionEntities == null &&
                answerCount <= 0 &&
                solutionEntities == null &&
                subtitle.isNullOrEmpty() &&
                caption.isNullOrEmpty() &&
                header.isNullOrEmpty() &&
                footer.isNullOrEmpty())
    }

    fun addAnswer(answer: TLRPC.PollAnswer) {
        // Both lists are created lazily on the first add, so they stay null for a draft that never
        // had an answer.
        val currentAnswers = answers ?: ArrayList<TLRPC.PollAnswer>().also { answers = it }
        currentAnswers.add(answer)
        val snapshotList =
            answerSnapshots ?: ArrayList<PollAnswerSnapshot>().also { answerSnapshots = it }
        snapshotList.add(
            PollAnswerSnapshot(
                answer.text,
                ByteStringCodec.encode(answer.option)
            )
        )
    }

    /**
     * Recreates answers from answerSnapshots, decoding each stored option; a snapshot without an
     * option leaves that answer's option unset.
     */
    fun rebuildAnswers() {
        val snapshots = answerSnapshots
        val rebuiltAnswers = snapshots?.let {
            var built: ArrayList<TLRPC.PollAnswer>? = null
            for (snapshot in it) {
                val answer = TLRPC.PollAnswer().apply {
                    text = snapshot.text
                }
                snapshot.option?.let { option ->
                    answer.option = ByteStringCodec.decode(option)
                }
                val targetList = built ?: ArrayList<TLRPC.PollAnswer>().also { built = it }
                targetList.add(answer)
            }
            // Stays null when the snapshot list is empty, so an empty list and a missing list both
            // leave answers null.
            built
        }
        answers = rebuiltAnswers
    }

    fun getAnswers(): ArrayList<TLRPC.PollAnswer>? = answers

    fun getQuestionEntities(): TLRPC.TL_textWithEntities? = questionEntities

    fun getFooter(): String? = footer

    fun getHeader(): String? = header

    fun getSubtitle(): String? = subtitle

    fun getCaption(): String? = caption

    fun setQuestionEntities(value: TLRPC.TL_textWithEntities?) {
        questionEntities = value
    }

    fun setSolutionEntities(value: TLRPC.TL_textWithEntities?) {
        solutionEntities = value
    }

    fun setHeader(value: String?) {
        header = value
    }

    fun setSubtitle(value: String?) {
        subtitle = value
    }

    fun setFooter(value: String?) {
        footer = value
    }

    fun setCaption(value: String?) {
        caption = value
    }
}
