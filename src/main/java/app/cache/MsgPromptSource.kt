/*
 * A source of the message-summary prompt (MsgSummaryProvider). The first-commit file of this name
 * (src/parked/java/app/cache/MsgPromptSource.java) is its compiled Java form, which a Kotlin
 * suspend function can't implement; it stays parked as that copy.
 */
package app.cache

import com.lanmerex.server.MsgPromptSt

interface MsgPromptSource {
    /** The cached prompt, fetched first when [force] is set or nothing is cached yet. */
    suspend fun fetchMsgPrompt(force: Boolean = false): MsgPromptSt?
}
