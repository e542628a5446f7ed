/*
 * Turns a bot's search reply into candidate chat links plus navigation buttons. parse gathers link
 * occurrences from the message's URL entities and from a regex scan of its text. It orders and
 * de-duplicates them, then hands each to buildResult, which parses the link into a peer, applies
 * the host, query and text blocklists from rules, and derives a title and a context line from the
 * surrounding text. Inline keyboard callback buttons are classified separately, by their text and
 * callback payload, into actions. A null rules section behaves like an empty list.
 */
package app.search2

import android.net.Uri
import android.util.Base64
import com.lanmerex.search.domain.CyvoVanParserRules
import java.util.Locale
import java.util.regex.Pattern
import org.telegram.messenger.MessageObject
import org.telegram.tgnet.TLRPC
import org.telegram.tgnet.tl.TL_keyboard

class BotResultParser(
    private val rules: CyvoVanParserRules
) : SearchReplyParser {
    private companion object {
        /**
         * Strips a leading clock time with optional brackets, so "[12:34] Cool Chat" becomes "Cool
         * Chat".
         */
        private val TIMESTAMP_PREFIX_REGEX = Regex("^[\\[【(]?[0-9]{1,2}:[0-9]{2}[\\]】)]?\\s*")
        private val WHITESPACE_REGEX = Regex("\\s+")
        /**
         * Built-in fallbacks, tried only after the rule-based next-page checks. They are matched
         * against text that is already lowercased with spaces removed, so entries must be
         * lowercase and contain no spaces.
         */
        private val PREVIOUS_PAGE_WORDS = listOf("上一页", "上页", "上一", "prev", "previous", "◀", "<")
        private val LATEST_WORDS = listOf("最新", "latest")
        private val FILTER_WORDS = listOf("过滤", "筛选", "filter")

        /**
         * Finds bare or http(s) t.me and telegram.me links in plain text. A match ends at the
         * first character outside the path class, such as whitespace or a closing bracket, and
         * never ends with a full stop.
         */
        private val TELEGRAM_URL_PATTERN: Pattern = Pattern.compile(
            "(https?://)?(t\\.me|telegram\\.me)/[A-Za-z0-9_./?=&%-]*[A-Za-z0-9_/?=&%-]",
            Pattern.CASE_INSENSITIVE
        )
    }
    /**
     * Collection order matters: entity occurrences are added before regex matches. The stable sort
     * below keeps them ahead of an identical regex match at the same span, so the entity's inline
     * text survives de-duplication.
     */
    override fun parse(messageObject: MessageObject): SearchReplyParseResult {
        val messageText = messageText(messageObject)
        val urlOccurrences = mutableListOf<CandidateUrlOccurrence>()
        collectEntityUrls(messageObject.messageOwner, messageText, urlOccurrences)
        collectPlainUrls(messageText, urlOccurrences)

        // Sorting by start and then end puts occurrences in reading order. The distinct key leaves
        // out inlineUrlText, so the same URL at the same span collapses to the first one
        // collected.
        val candidates = urlOccurrences
            .sortedWith(
                compareBy<CandidateUrlOccurrence> { it.start }
                    .thenBy { it.end }
            )
            .distinctBy { CandidateUrlOccurrenceKey(it.sourceUrl, it.start, it.end) }
            .let { expanded ->
                val seen = LinkedHashSet<String>()
                // seen keeps only the first occurrence of each URL string, even when the same link
                // appears again at another position.
                expanded.mapIndexedNotNull { index, occurrence ->
                    if (!seen.add(occurrence.sourceUrl)) {
                        return@mapIndexedNotNull null
                    }
                    // nextStart is taken from the sorted list before duplicates are dropped. A
                    // repeated later link therefore still bounds the context line of the one
                    // before it.
                    val nextStart = expanded.getOrNull(index + 1)?.start
                    buildResult(
                        text = messageText,
                        occurrence = occurrence,
                        nextStart = nextStart
                    )
                }
            }

        return SearchReplyParseResult(
            candidates = candidates,
            controls = parseButtons(messageObject.messageOwner.reply_markup)
        )
    }

    /**
     * Returns null, so the link yields no candidate, when the URL doesn't parse, has no username
     * (for example t.me/c/... links), or when its inline text or its text line hits a result
     * blocklist.
     */
    private fun buildResult(
        text: String,
        occurrence: CandidateUrlOccurrence,
        nextStart: Int?
    ): SearchCandidateDraft? {
        val rawUrl = occurrence.sourceUrl
        val inlineUrlText = occurrence.inlineUrlText
        val parsedUrl = parseTelegramUrl(rawUrl) ?: return null
        val username = parsedUrl.peerUsername?.takeIf { it.isNotBlank() } ?: return null
        if (containsAny(inlineUrlText.orEmpty(), rules.result?.blockedEntityTextContains.orEmpty())) {
            return null
        }
        // The whole text line holding the link is checked against blockedContextTextContains, URL
        // included.
        val contextText = findTitleNear(
            text = text,
            sourceUrl = rawUrl,
            peerUsername = username,
            urlStart = occurrence.start
        )
        if (containsAny(contextText, rules.result?.blockedContextTextContains.orEmpty())) {
            return null
        }
        val parsedTitle = parseCandidateTitle(
            text = text,
            sourceUrl = rawUrl,
            inlineUrlText = inlineUrlText,
            peerUsername = username,
            peerUrl = parsedUrl.peerUrl,
            urlStart = occurrence.start
        )
        return SearchCandidateDraft(
            title = parsedTitle.title,
            titleFromContext = parsedTitle.fromUrlText,
            sourceUrl = rawUrl,
            peerUrl = parsedUrl.peerUrl,
            peerUsername = username,
            msgId = parsedUrl.messageId,
            contextLine = findContextLine(
                text = text,
                sourceUrl = rawUrl,
                inlineUrlText = inlineUrlText,
                urlEnd = occurrence.end,
                nextStart = nextStart
            )
        )
    }

    /**
     * Title precedence is: visible link text, then the link's own line with the URL removed, then
     * the username or the last segment of peerUrl. Only the last case reports fromUrlText = false.
     */
    private fun parseCandidateTitle(
        text: String,
        sourceUrl: String,
        inlineUrlText: String?,
        peerUsername: String?,
        peerUrl: String,
        urlStart: Int
    ): ParsedCandidateTitle {
        // Link text that equals the URL itself, as with plain URL entities, is not treated as a
        // title.
        val linkedTitle = inlineUrlText?.trim()?.takeIf { it.isNotBlank() && !it.equals(sourceUrl, ignoreCase = true) }
        if (linkedTitle != null) {
            return ParsedCandidateTitle(cleanTitle(linkedTitle), fromUrlText = true)
        }
        // Example: the line "[12:34] Cool Chat t.me/cool" loses "t.me/cool" and its timestamp,
        // which leaves "Cool Chat".
        val contextTitle = cleanTitle(
            findTitleNear(text, sourceUrl, peerUsername, urlStart)
                .replace(sourceUrl, "")
        )
        if (contextTitle.isNotEmpty()) {
            return ParsedCandidateTitle(contextTitle, fromUrlText = true)
        }
        return ParsedCandidateTitle(peerUsername ?: peerUrl.substringAfterLast('/'), fromUrlText = false)
    }

    /**
     * Returns the first non-blank line after the link's line, stopping before the line where the
     * next link starts. Example: in "Title t.me/a\nDesc\nOther t.me/b", urlEnd is 12 and nextStart
     * is 24. The break before 24 is at 17, so lineEnd is 18, and the text from 13 to 18 yields
     * "Desc".
     */
    private fun findContextLine(
        text: String,
        sourceUrl: String,
        inlineUrlText: String?,
        urlEnd: Int,
        nextStart: Int?
    ): String? {
        // Links with their own visible text use that text as the context line instead of the
        // following line.
        val linkedText = inlineUrlText?.trim()?.takeIf { it.isNotBlank() && !it.equals(sourceUrl, ignoreCase = true) }
        if (linkedText != null) {
            return cleanTitle(linkedText)
        }
        // The coercion keeps lineEnd at or after urlEnd, so the substring below can never run
        // backwards.
        val lineEnd = if (nextStart != null) {
            text.lastIndexOf('\n', nextStart - 1).let { previousLineBreak ->
                (previousLineBreak + 1).coerceIn(urlEnd, text.length)
            }
        } else {
            text.length
        }
        val newline = text.indexOf('\n', startIndex = urlEnd)
        // No break after the link, or a break only on the next link's line, means there is no
        // context line.
        if (newline < 0 || newline >= lineEnd) {
            return null
        }
        val nextLine = text.substring(newline + 1, lineEnd)
        return nextLine.lineSequence().map { it.trim() }.firstOrNull { it.isNotBlank() }
    }

    /**
     * A pattern matches if it appears, case-insensitively, in any of the payload's text forms.
     * Null data or an empty pattern list never matches.
     */
    private fun payloadMatchesAny(data: ByteArray?, patterns: List<String>): Boolean {
        if (data == null || patterns.isEmpty()) return false
        val payloadTexts = collectTitleCandidates(data)
        return patterns.any { pattern ->
            pattern.isNotBlank() && payloadTexts.any { it.contains(pattern, ignoreCase = true) }
        }
    }

    /**
     * Payload patterns can target the UTF-8 text, the lowercase hex or the Base64 form of the
     * callback data. The set drops the forms that come out identical.
     */
    private fun collectTitleCandidates(data: ByteArray): List<String> {
        val results = linkedSetOf<String>()
        val decoded = decodeUtf8(data)
        if (decoded.isNotBlank()) {
            results += decoded
        }
        val hex = toHex(data)
        if (hex.isNotBlank()) {
            results += hex
        }
        val encoded = encodeBase64(data)
        if (encoded.isNotBlank()) {
            results += encoded
        }
        return results.toList()
    }

    private fun decodeUtf8(data: ByteArray): String {
        if (data.isEmpty()) return ""
        // Newlines become a literal backslash-n, so the decoded payload stays on one line.
        return runCatching { String(data, Charsets.UTF_8).replace("\n", "\\n") }.getOrDefault("")
    }

    /**
     * Produces two lowercase hex digits per byte; for example, bytes 0x0A and 0xFF give "0aff".
     */
    private fun toHex(data: ByteArray): String {
        if (data.isEmpty()) return ""
        val builder = StringBuilder(data.size * 2)
        data.forEach { byte ->
            val unsigned = byte.toInt() and 0xFF
            // Integer.toHexString drops leading zeros, so single-digit values are padded here.
            if (unsigned < 0x10) builder.append('0')
            builder.append(Integer.toHexString(unsigned))
        }
        return builder.toString()
    }

    private fun encodeBase64(data: ByteArray): String {
        if (data.isEmpty()) return ""
        // NO_WRAP keeps the encoding free of line breaks, so a pattern can't be split across
        // lines.
        return Base64.encodeToString(data, Base64.NO_WRAP)
    }

    /**
     * Text-link entities carry a hidden URL, and their visible text becomes the inline text. Plain
     * URL entities take the URL from the text itself, so their inline text equals the URL.
     */
    private fun collectEntityUrls(
        message: TLRPC.Message,
        text: String,
        matches: MutableList<CandidateUrlOccurrence>
    ) {
        val entities = message.entities ?: return
        entities.forEach { entity ->
            when (entity) {
                is TLRPC.TL_messageEntityTextUrl -> {
                    val rawUrl = entity.url?.takeIf { it.isNotBlank() } ?: return@forEach
                    // Offsets are clamped to the text, and entities that end up empty or outside
                    // it are skipped.
                    val start = entity.offset.coerceAtLeast(0)
                    val end = (entity.offset + entity.length).coerceAtMost(text.length)
                    if (start >= 0 && start < end) {
                        matches += CandidateUrlOccurrence(
                            sourceUrl = rawUrl,
                            inlineUrlText = extractEntityText(text, entity.offset, entity.length),
                            start = start,
                            end = end
                        )
                    }
                }
                is TLRPC.TL_messageEntityUrl -> {
                    val start = entity.offset.coerceAtLeast(0)
                    val end = (entity.offset + entity.length).coerceAtMost(text.length)
                    if (start >= 0 && start < end) {
                        // The span is trimmed, so the URL string can be shorter than start..end.
                        val rawUrl = text.substring(start, end).trim()
                        if (rawUrl.isNotBlank()) {
                            matches += CandidateUrlOccurrence(
                                sourceUrl = rawUrl,
                                inlineUrlText = rawUrl,
                                start = start,
                                end = end
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Regex matches have no inline text, so their titles always come from the surrounding line or
     * the username.
     */
    private fun collectPlainUrls(
        text: String,
        matches: MutableList<CandidateUrlOccurrence>
    ) {
        val matcher = TELEGRAM_URL_PATTERN.matcher(text)
        while (matcher.find()) {
            val rawUrl = matcher.group()?.takeIf { it.isNotBlank() } ?: continue
            matches += CandidateUrlOccurrence(
                sourceUrl = rawUrl,
                inlineUrlText = null,
                start = matcher.start(),
                end = matcher.end()
            )
        }
    }

    /**
     * Clamps exactly like collectEntityUrls, and returns null for an empty span or one that is
     * blank after trimming.
     */
    private fun extractEntityText(text: String, offset: Int, length: Int): String? {
        val start = offset.coerceAtLeast(0)
        val end = (offset + length).coerceAtMost(text.length)
        if (start < 0 || start >= end) return null
        return text.substring(start, end).trim().takeIf { it.isNotBlank() }
    }

    /**
     * Uses the raw message field when it has content. It falls back to the MessageObject's display
     * text only when that field is blank.
     */
    private fun messageText(messageObject: MessageObject): String {
        val plainText = messageObject.messageOwner.message.orEmpty()
        if (plainText.isNotBlank()) {
            return plainText
        }
        return messageObject.messageText?.toString().orEmpty()
    }

    /**
     * Blank text never matches, and blank patterns are ignored, so an empty string in the rules
     * can't match everything.
     */
    private fun containsAny(text: String, patterns: List<String>): Boolean {
        if (text.isBlank() || patterns.isEmpty()) return false
        return patterns.any { pattern ->
            pattern.isNotBlank() && text.contains(pattern, ignoreCase = true)
        }
    }

    private fun findTitleNear(
        text: String,
        sourceUrl: String,
        peerUsername: String?,
        urlStart: Int
    ): String {
        if (urlStart in 0..<text.length) {
            // When urlStart is 0, lastIndexOf returns -1, so lineStart becomes 0.
            val lineStart = text.lastIndexOf('\n', startIndex = urlStart - 1) + 1
            val lineEnd = text.indexOf('\n', startIndex = urlStart)
            val safeLineEnd = if (lineEnd >= 0) lineEnd else text.length
            return text.substring(lineStart, safeLineEnd).trim()
        }
        return text.lineSequence()
            .map { it.trim() }
            .firstOrNull { line ->
                line.contains(sourceUrl) ||
                    (!peerUsername.isNullOrBlank() && line.contains("@$peerUsername"))
            }
            .orEmpty()
    }

    private fun cleanTitle(text: String): String {
        return text
            .replace(TIMESTAMP_PREFIX_REGEX, "")
            .replace(WHITESPACE_REGEX, " ")
            .trim()
    }

    private fun parseTelegramUrl(rawUrl: String): ParsedTelegramUrl? {
        if (rawUrl.startsWith("tg://resolve?domain=", ignoreCase = true)) {
            val uri = Uri.parse(rawUrl)
            if (hasBlockedQuery(uri)) return null
            val domain = uri.getQueryParameter("domain") ?: return null
            if (!isAllowedHost("t.me") || isBlockedHost("t.me")) return null
            return ParsedTelegramUrl(
                peerUrl = "https://t.me/$domain",
                peerUsername = domain,
                messageId = null,
                normalizedHost = "t.me"
            )
        }
        // Bare links such as "t.me/foo/123" get https added, so Uri.parse yields the host t.me and
        // the path segments [foo, 123].
        val normalizedUrl = if (rawUrl.startsWith("http://", ignoreCase = true) || rawUrl.startsWith("https://", ignoreCase = true)) rawUrl else "https://$rawUrl"
        val uri = runCatching { Uri.parse(normalizedUrl) }.getOrNull() ?: return null
        if (hasBlockedQuery(uri)) return null
        val host = uri.host.orEmpty().lowercase(Locale.US).removePrefix("www.")
        if (!isAllowedHost(host) || isBlockedHost(host)) return null
        val segments = uri.pathSegments.orEmpty().filter { it.isNotBlank() }
        if (segments.isEmpty()) return null
        // "/c/<id>/<msg>" links give a peerUrl built from the id, a message id when the third
        // segment is numeric, and no username.
        return if (segments.first() == "c") {
            if (segments.size < 2) return null
            ParsedTelegramUrl(
                peerUrl = "https://t.me/c/${segments[1]}",
                peerUsername = null,
                messageId = segments.getOrNull(2)?.toIntOrNull(),
                normalizedHost = host
            )
        } else {
            val first = segments.first()
            // A "+" link keeps a username only if the rest is all digits. "+abc" gives null, which
            // buildResult then rejects.
            val username = if (first.startsWith('+')) {
                first.removePrefix("+").takeIf { it.isNotBlank() && it.all(Char::isDigit) }
            } else {
                first
            }
            ParsedTelegramUrl(
                peerUrl = "https://t.me/$first",
                peerUsername = username,
                messageId = segments.getOrNull(1)?.toIntOrNull(),
                normalizedHost = host
            )
        }
    }

    /**
     * Both the encoded and the decoded query are checked, so a pattern matches whether it is
     * written percent-encoded or not.
     */
    private fun hasBlockedQuery(uri: Uri): Boolean {
        val query = buildList {
            add(uri.encodedQuery.orEmpty())
            add(uri.query.orEmpty())
        }.filter { it.isNotBlank() }
        if (query.isEmpty()) return false
        return rules.result?.blockedUrlQueryContains.orEmpty().any { pattern ->
            pattern.isNotBlank() && query.any { it.contains(pattern, ignoreCase = true) }
        }
    }

    private fun isAllowedHost(host: String): Boolean {
        // An empty allow-list admits every host; otherwise the host must equal one of the entries,
        // ignoring case.
        val allowedHosts = rules.result?.allowedUrlHosts.orEmpty()
        return allowedHosts.isEmpty() || allowedHosts.any { it.equals(host, ignoreCase = true) }
    }

    private fun isBlockedHost(host: String): Boolean {
        return rules.result?.blockedUrlHosts.orEmpty().any { it.equals(host, ignoreCase = true) }
    }

    /**
     * Only inline keyboards are read; any other markup gives empty controls. Each button either
     * becomes a control or adds one to ignoredButtonCount.
     */
    private fun parseButtons(markup: TLRPC.ReplyMarkup?): SearchReplyControls {
        val inlineMarkup = markup as? TLRPC.TL_replyInlineMarkup
        val rows = inlineMarkup?.rows.orEmpty()
        if (rows.isEmpty()) return SearchReplyControls()
        var ignoredButtonCount = 0
        val controls = buildList {
            rows.forEachIndexed { rowIndex, row ->
                row.buttons.orEmpty().forEachIndexed { columnIndex, button ->
                    val callbackButton = button.type as? TL_keyboard.TL_inlineButtonTypeCallback
                        ?: run {
                            recordButtonDiagnostic(
                                rowIndex = rowIndex,
                                columnIndex = columnIndex,
                                button = button,
                                action = null,
                                skippedReason = "non_callback_button"
                            )
                            // Non-callback buttons, such as URL buttons, are counted as ignored
                            // rather than dropped silently.
                            ignoredButtonCount += 1
                            return@forEachIndexed
                        }
                    val callbackData = callbackButton.data
                    // Classification runs before the null-data check, so the logged reason can
                    // distinguish missing data from unrecognized text.
                    val action = classifyNextPage(button.text, callbackData)
                    if (action == null || callbackData == null) {
                        recordButtonDiagnostic(
                            rowIndex = rowIndex,
                            columnIndex = columnIndex,
                            button = button,
                            action = action,
                            skippedReason = if (callbackData == null) {
                                "missing_callback_data"
                            } else {
                                "unrecognized_control_text"
                            }
                        )
                        ignoredButtonCount += 1
                        return@forEachIndexed
                    }
                    recordButtonDiagnostic(
                        rowIndex = rowIndex,
                        columnIndex = columnIndex,
                        button = button,
                        action = action,
                        skippedReason = null
                    )
                    // Row and column indexes count skipped buttons too, so they give the button's
                    // position in the original keyboard.
                    add(
                        SearchReplyControl(
                            action = action,
                            text = button.text.orEmpty(),
                            rowIndex = rowIndex,
                            columnIndex = columnIndex,
                            callbackData = callbackData
                        )
                    )
                }
            }
        }
        // Controls keep keyboard order: by row, then by column.
        return SearchReplyControls(
            controls = controls,
            ignoredButtonCount = ignoredButtonCount
        )
    }

    // The computed values are not used further.
    private fun recordButtonDiagnostic(
        rowIndex: Int,
        columnIndex: Int,
        button: TL_keyboard.KeyboardInlineButton,
        action: SearchReplyAction?,
        skippedReason: String?
    ) {
        val buttonType = button.type
        val originalText = button.text.orEmpty().replace("\n", "\\n")
        val normalizedText = button.text.orEmpty()
            .trim()
            .lowercase(Locale.US)
            .replace(" ", "")
        val isCallback = button.type is TL_keyboard.TL_inlineButtonTypeCallback
    }

    /**
     * Checks run in this order: blocked title, blocked payload, next-page title, next-page
     * payload, then the built-in word lists. A blocked match suppresses every action, including
     * previous, latest and filter.
     */
    private fun classifyNextPage(text: String?, data: ByteArray?): SearchReplyAction? {
        // Normalization trims, lowercases and removes spaces, so "Next Page" becomes "nextpage".
        // Rule patterns containing spaces can therefore never match the title.
        val normalized = text.orEmpty().trim().lowercase(Locale.US).replace(" ", "")
        if (normalized.isEmpty()) return null
        if (containsAny(normalized, rules.nextPage?.blockedTitleContains.orEmpty())) return null
        if (payloadMatchesAny(data, rules.nextPage?.blockedPayloadContains.orEmpty())) return null
        if (containsAny(normalized, rules.nextPage?.titleContains.orEmpty())) return SearchReplyAction.NEXT_PAGE
        if (payloadMatchesAny(data, rules.nextPage?.payloadContains.orEmpty())) return SearchReplyAction.NEXT_PAGE
        if (PREVIOUS_PAGE_WORDS.any { normalized.contains(it) }) return SearchReplyAction.PREVIOUS_PAGE
        if (LATEST_WORDS.any { normalized.contains(it) }) return SearchReplyAction.LATEST
        if (FILTER_WORDS.any { normalized.contains(it) }) return SearchReplyAction.FILTER
        return null
    }

    /**
     * start and end are character offsets into the message text, with end exclusive. inlineUrlText
     * is the visible link text, or null for regex matches.
     */
    private data class CandidateUrlOccurrence(
        val sourceUrl: String,
        val inlineUrlText: String?,
        val start: Int,
        val end: Int
    )

    /**
     * Leaves out inlineUrlText, so entity and regex occurrences of the same URL at the same span
     * count as one.
     */
    private data class CandidateUrlOccurrenceKey(
        val sourceUrl: String,
        val start: Int,
        val end: Int
    )

    /**
     * fromUrlText is true for titles taken from link text or from the link's line, and false only
     * for the username or path fallback.
     */
    private data class ParsedCandidateTitle(
        val title: String,
        val fromUrlText: Boolean
    )

    private data class ParsedTelegramUrl(
        val peerUrl: String,
        val peerUsername: String?,
        val messageId: Int?,
        val normalizedHost: String
    )
}
