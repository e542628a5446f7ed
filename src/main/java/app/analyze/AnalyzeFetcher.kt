/*
 * Fills a system prompt and a user prompt from AnalyzePromptArgs and sends them to a
 * chat-completion endpoint that is asked for a JSON object, then parses the reply into
 * GetAnalyzeInfo. fillPrompt replaces {name} tokens. extractJson removes code fences and
 * surrounding prose so Gson sees only the object. The counts from the args are then written onto
 * the parsed result. A null response or an empty first choice throws NoResultCallbackException.
 */
package app.analyze

import app.ai.api.ChatCompletionApi
import com.google.gson.Gson
import com.lanmerex.server.GetAnalyzeInfo
import com.lanmerex.server.GetAnalyzeInfoRequest
import com.lanmerex.server.MessageSt
import com.lanmerex.server.MsgPromptSt
import com.lanmerex.server.PromptSt
import com.lanmerex.widget.NoResultCallbackException

class AnalyzeFetcher(private val accountId: Int, private val server: () -> ChatCompletionApi) {
    suspend fun fetchAnalysis(token: String, msgPrompt: MsgPromptSt, args: AnalyzePromptArgs): GetAnalyzeInfo {
        val info = arrayListOf(
            MessageSt().apply {
                role = "system"
                // sysPrompt and userPrompt must be non-null; the !! throws NullPointerException
                // otherwise.
                content = fillPrompt(msgPrompt.sysPrompt!!, args)
            },
            MessageSt().apply {
                role = "user"
                content = fillPrompt(msgPrompt.userPrompt!!, args)
            }
        )


        // The factory is called on every fetch, and the returned instance is used for this request
        // only.
        val chatCompletion = server()
        val chatResp = chatCompletion.requestChatCompletion(
            "Bearer $token",
            GetAnalyzeInfoRequest().apply {
                messages = info
                responseFormat = ChatCompletionApi.INSTANCE.buildResponseFormat()
            }
        ) ?: throw NoResultCallbackException()

        // Only the first choice is read; a missing choice, message or content all collapse to an
        // empty string.
        val content = chatResp.choices?.firstOrNull()?.message?.content?.trim().orEmpty()
        if (content.isEmpty()) {
            throw NoResultCallbackException()
        }
        val json = extractJson(content)
        // msgCount is set from totalMsgCount, not from the msgCount used in the prompt, so the
        // result reports the full count.
        return Gson().fromJson(json, GetAnalyzeInfo::class.java).apply {
            msgCount = args.totalMsgCount
            userCount = args.userCount
        }
    }

    // Strips a leading Markdown code fence, then keeps the outermost {...} block.
    private fun extractJson(raw: String): String {
        var content = raw.trim()
        if (content.startsWith("```")) {
            // Everything up to the first newline is dropped, so a tag like ```json on the opening
            // fence line goes too.
            val fencedStart = content.indexOf('\n')
            val fencedEnd = content.lastIndexOf("```")
            if (fencedStart != -1 && fencedEnd != -1 && fencedEnd > fencedStart) {
                content = content.substring(fencedStart + 1, fencedEnd).trim()
            }
        }
        val start = content.indexOf('{')
        val end = content.lastIndexOf('}')
        // For example, the reply Here it is: {"a":1} thanks becomes {"a":1}. Text with no brace
        // pair is returned unchanged and left for Gson to reject.
        if (start != -1 && end != -1 && end > start) {
            content = content.substring(start, end + 1)
        }
        return content
    }

    private fun fillPrompt(st: PromptSt, o: AnalyzePromptArgs): String {
        var prompt = st.prompt ?: ""
        // Only names listed in placeholders and known here are replaced. Unknown names are skipped
        // and their {name} stays in the text. For example, msg_count with msgCount 30 turns last
        // {msg_count} into last 30.
        st.placeholders.orEmpty().forEach { placeholder ->
            val replacement = when (placeholder) {
                "language" -> o.language
                "messages" -> o.messages
                "msg_count" -> o.msgCount.toString()
                else -> null
            } ?: return@forEach
            // The name is regex-escaped so it matches literally. The lambda form inserts the
            // replacement verbatim, so $ or \ inside message text is not read as a group
            // reference.
            prompt = prompt.replace(Regex("\\{${Regex.escape(placeholder)}\\}")) { match ->
                replacement
            }
        }
        return prompt
    }
}
