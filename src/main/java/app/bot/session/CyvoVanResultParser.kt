/*
 * Turns a Telegram search-result message into link candidates plus pager controls taken from its
 * inline keyboard. resolve gathers t.me-style links from two sources, formatting entities and a
 * regex over the text, orders them by position and keeps the first hit per URL. It hands each hit
 * to buildCandidate, which parses the link, applies the host, query and term lists of the injected
 * CyvoVanParserRules, and derives a title and a description from the surrounding lines.
 * Separately, parseKeyboard keeps the callback buttons that classifyCallbackButton maps to a
 * PagerAction and counts every other button as unsupported.
 */
package app.bot.session

import android.net.Uri
import android.util.Base64
import com.lanmerex.search.domain.CyvoVanParserRules
import java.util.Locale
import java.util.regex.Pattern
import org.telegram.messenger.MessageObject
import org.telegram.tgnet.TLRPC

class CyvoVanResultParser(
    private val parserRules: CyvoVanParserRules
) : ResultTypeResolver {

    companion object {
        /**
         * Matches t.me or telegram.me links with an optional http or https scheme. The lookbehind
         * rejects hosts glued to a longer name, and the last character cannot be a dot, so a
         * sentence-ending period is left out of the match.
         */
        private val URL_PATTERN =
            Pattern.compile("(?<![A-Za-z0-9.-])(https?://)?(t\\.me|telegram\\.me)/[A-Za-z0-9_./?=&%-]*[A-Za-z0-9_/?=&%-]", Pattern.CASE_INSENSITIVE)
        /**
         * Strips a leading clock time such as "[12:30] " or "9:05 ", with optional square,
         * full-width or round brackets, plus the spaces after it.
         */
        private val TIME_PREFIX_PATTERN = Regex("^[\\[【(]?[0-9]{1,2}:[0-9]{2}[\\]】)]?\\s*")
        private val WHITESPACE_PATTERN = Regex("\\s+")
        /**
         * Matched as prefixes of the lowercased, space-free button text, so "previous" is also
         * caught by "prev".
         */
        private val PREVIOUS_PAGE_LABELS = listOf("上一页", "上页", "上一", "prev", "previous", "◀", "<")
        private val LATEST_PAGE_LABELS = listOf("最新", "latest")
        private val FILTER_LABELS = listOf("过滤", "筛选", "filter")
    }

    /**
     * Occurrences are sorted by start, then end, and sortedWith is stable. So when an entity hit
     * and a regex hit share URL and span, the entity copy, added first, is the one distinctBy
     * keeps.
     */
    override fun resolve(messageObject: MessageObject): SearchResolution {
        val text = messageObject.messageText()
        val occurrences = buildList {
            collectEntityUrls(messageObject.messageOwner, text, this)
            collectPlainUrls(text, this)
        }
            .sortedWith(compareBy(CandidateUrlOccurrence::start, CandidateUrlOccurrence::end))
            .distinctBy { CandidateUrlOccurrenceKey(it.sourceUrl, it.start, it.end) }
        val seen = HashSet<String>()
        val candidates = ArrayList<SearchCandidateDraft>()
        // nextStart comes from the next entry in the sorted list even when that entry is later
        // skipped as a repeated URL, so the description of one link never runs into the line of
        // the following link.
        occurrences.forEachIndexed { index, occurrence ->
            if (!seen.add(occurrence.sourceUrl)) {
                return@forEachIndexed
            }
            val nextStart = occurrences.getOrNull(index + 1)?.start
            buildCandidate(
                text = text,
                occurrence = occurrence,
                nextStart = nextStart
            )?.let(candidates::add)
        }
        return SearchResolution(
            candidates = candidates,
            keyboard = parseKeyboard(messageObject.messageOwner.reply_markup)
        )
    }

    /**
     * Telegram counts entity offsets in UTF-16 code units, the same units as Kotlin String
     * indices, so the offsets are clamped to the text and used directly. Entity types other than
     * the two URL kinds are ignored.
     */
    private fun collectEntityUrls(
        message: TLRPC.Message,
        text: String,
        output: MutableList<CandidateUrlOccurrence>
    ) {
        message.entities.orEmpty().forEach { entity ->
            when (entity) {
                is TLRPC.TL_messageEntityTextUrl -> {
                    // For a text-link entity the target URL is hidden, so it becomes sourceUrl
                    // while the visible text is kept as inlineUrlText for titles and the
                    // blocked-term checks.
                    val url = entity.url?.takeIf { it.isNotBlank() } ?: return@forEach
                    val start = entity.offset.coerceAtLeast(0)
                    val end = (entity.offset + entity.length).coerceAtMost(text.length)
                    if (start < 0 || start >= end) {
                        return@forEach
                    }
                    output += CandidateUrlOccurrence(
                        sourceUrl = url,
                        inlineUrlText = text.entityText(entity.offset, entity.length),
                        start = start,
                        end = end
                    )
                }

                is TLRPC.TL_messageEntityUrl -> {
                    val start = entity.offset.coerceAtLeast(0)
                    val end = (entity.offset + entity.length).coerceAtMost(text.length)
                    if (start < 0 || start >= end) {
                        return@forEach
                    }
                    // A plain URL entity has no hidden target; its visible text is the URL, so the
                    // same string fills both fields.
                    val url = text.substring(start, end).trim().takeIf { it.isNotBlank() } ?: return@forEach
                    output += CandidateUrlOccurrence(
                        sourceUrl = url,
                        inlineUrlText = url,
                        start = start,
                        end = end
                    )
                }
            }
        }
    }

    /**
     * Regex hits carry no inline text, so their titles and descriptions come only from the
     * surrounding lines.
     */
    private fun collectPlainUrls(
        text: String,
        output: MutableList<CandidateUrlOccurrence>
    ) {
        val matcher = URL_PATTERN.matcher(text)
        while (matcher.find()) {
            val value = matcher.group()?.takeIf { it.isNotBlank() } ?: continue
            output += CandidateUrlOccurrence(
                sourceUrl = value,
                inlineUrlText = null,
                start = matcher.start(),
                end = matcher.end()
            )
        }
    }

    /**
     * Filters run in order: unparseable link, no username, inline text containing a blocked entity
     * term, then the link's whole line containing a blocked context term. Any one of them drops
     * the candidate.
     */
    private fun buildCandidate(
        text: String,
        occurrence: CandidateUrlOccurrence,
        nextStart: Int?
    ): SearchCandidateDraft? {
        val sourceUrl = occurrence.sourceUrl
        val inlineUrlText = occurrence.inlineUrlText
        val parsedUrl = parseTelegramUrl(sourceUrl) ?: return null
        if (parsedUrl.peerUsername.isNullOrBlank()) {
            return null
        }
        if (containsBlockedTerm(
                text = inlineUrlText.orEmpty(),
                blockedTerms = parserRules.result?.blockedEntityTextContains.orEmpty()
            )
        ) {
            return null
        }
        if (
            containsBlockedTerm(
                text = extractLineContext(
                    text = text,
                    sourceUrl = sourceUrl,
                    peerUsername = parsedUrl.peerUsername,
                    lineHint = occurrence.start
                ),
                blockedTerms = parserRules.result?.blockedContextTextContains.orEmpty()
            )
        ) {
            return null
        }
        val parsedTitle = parseCandidateTitle(
            text = text,
            sourceUrl = sourceUrl,
            inlineUrlText = inlineUrlText,
            peerUsername = parsedUrl.peerUsername,
            peerUrl = parsedUrl.peerUrl,
            lineHint = occurrence.start
        )
        return SearchCandidateDraft(
            title = parsedTitle.title,
            titleFromUrlText = parsedTitle.fromUrlText,
            sourceUrl = sourceUrl,
            peerUrl = parsedUrl.peerUrl,
            peerUsername = parsedUrl.peerUsername,
            messageId = parsedUrl.messageId,
            description = extractContextText(
                text = text,
                sourceUrl = sourceUrl,
                inlineUrlText = inlineUrlText,
                contextStart = occurrence.end,
                nextStart = nextStart
            )
        )
    }

    /**
     * Picks the first usable source. Visible link text that differs from the URL wins; next comes
     * the link's line with the URL removed; last comes the username. Example: the line "12:05
     * Movie   t.me/x" becomes "12:05  Movie   ", then "Movie   " after the time prefix is
     * stripped, then "Movie" once whitespace is collapsed and trimmed.
     */
    private fun parseCandidateTitle(
        text: String,
        sourceUrl: String,
        inlineUrlText: String?,
        peerUsername: String?,
        peerUrl: String,
        lineHint: Int
    ): ParsedCandidateTitle {
        val inlineTitle = inlineUrlText
            ?.trim()
            ?.takeIf { it.isNotBlank() && !it.equals(sourceUrl, ignoreCase = true) }
        if (inlineTitle != null) {
            return ParsedCandidateTitle(
                title = normalizeTitle(inlineTitle),
                fromUrlText = true
            )
        }
        val lineContext = extractLineContext(text, sourceUrl, peerUsername, lineHint)
        val cleanedTitle = normalizeTitle(lineContext.replace(sourceUrl, ""))
        if (cleanedTitle.isNotEmpty()) {
            return ParsedCandidateTitle(
                title = cleanedTitle,
                fromUrlText = true
            )
        }
        return ParsedCandidateTitle(
            title = peerUsername ?: peerUrl.substringAfterLast('/'),
            fromUrlText = false
        )
    }

    /**
     * Without distinct inline text, the description is the first non-blank line after the link's
     * own line. That search stops before the line that holds the next link.
     */
    private fun extractContextText(
        text: String,
        sourceUrl: String,
        inlineUrlText: String?,
        contextStart: Int,
        nextStart: Int?
    ): String? {
        val inlineContext = inlineUrlText
            ?.trim()
            ?.takeIf { it.isNotBlank() && !it.equals(sourceUrl, ignoreCase = true) }
        if (inlineContext != null) {
            return normalizeTitle(inlineContext)
        }
        // Example: for "A t.me/a\n desc \nB t.me/b", contextStart is 8 and nextStart is 18.
        // boundedEnd is 15+1=16, the start of the "B" line. The newline at 8 lies before 16, so
        // substring(9,16) is " desc \n", which gives "desc".
        val boundedEnd = nextStart
            ?.let { text.lastIndexOf('\n', startIndex = it - 1) + 1 }
            ?.coerceIn(contextStart, text.length)
            ?: text.length
        // When no newline comes after the link and before the bound, the link's own line has
        // nothing after it, and the result is null.
        val newlineBeforeEnd = text.indexOf('\n', startIndex = contextStart).takeIf { it in 0 until boundedEnd }
        if (newlineBeforeEnd != null) {
            return text.substring(newlineBeforeEnd + 1, boundedEnd)
                .lineSequence()
                .map(String::trim)
                .filter(String::isNotBlank)
                .firstOrNull()
        }
        return null
    }

    private fun extractLineContext(
        text: String,
        sourceUrl: String,
        peerUsername: String?,
        lineHint: Int
    ): String {
        if (lineHint in text.indices) {
            val lineStart = text.lastIndexOf('\n', startIndex = lineHint - 1) + 1
            val lineEnd = text.indexOf('\n', startIndex = lineHint).let { index ->
                if (index >= 0) index else text.length
            }
            return text.substring(lineStart, lineEnd).trim()
        }
        return text.lineSequence()
            .map(String::trim)
            .firstOrNull { line ->
                line.startsWith(sourceUrl) || (!peerUsername.isNullOrBlank() && line.startsWith("@$peerUsername"))
            }
            .orEmpty()
    }

    private fun normalizeTitle(text: String): String {
        return text
            .replace(TIME_PREFIX_PATTERN, "")
            .replace(WHITESPACE_PATTERN, " ")
            .trim()
    }

    private fun parseTelegramUrl(raw: String): ParsedTelegramUrl? {
        if (raw.startsWith("tg://resolve?domain=", ignoreCase = true)) {
            val uri = Uri.parse(raw)
            if (hasBlockedQuery(uri)) {
                return null
            }
            val peerUsername = uri.getQueryParameter("domain") ?: return null
            if (!isAllowedHost("t.me") || isBlockedHost("t.me")) {
                return null
            }
            return ParsedTelegramUrl(
                peerUrl = "https://t.me/$peerUsername",
                peerUsername = peerUsername,
                messageId = null,
                normalizedHost = "t.me"
            )
        }

        val normalizedInput = if (raw.startsWith("http://", ignoreCase = true) || raw.startsWith("https://", ignoreCase = true)) {
            raw
        } else {
            "https://$raw"
        }
        val uri = runCatching { Uri.parse(normalizedInput) }.getOrNull() ?: return null
        if (hasBlockedQuery(uri)) {
            return null
        }
        val host = uri.host?.lowercase(Locale.US).orEmpty().removePrefix("www.")
        if (!isAllowedHost(host) || isBlockedHost(host)) {
            return null
        }
        val segments = uri.pathSegments.orEmpty().filter { it.isNotBlank() }
        if (segments.isEmpty()) {
            return null
        }
        // Private-chat form: t.me/c/123/45 gives peer token 123 and message 45 but no username, so
        // buildCandidate rejects it.
        if (segments.first() == "c") {
            val peerToken = segments.getOrNull(1) ?: return null
            val messageId = segments.getOrNull(2)?.toIntOrNull()
            return ParsedTelegramUrl(
                peerUrl = "https://t.me/c/$peerToken",
                peerUsername = null,
                messageId = messageId,
                normalizedHost = host
            )
        }
        // t.me/chan/77 gives username "chan" and message 77. t.me/+123 gives username "123", while
        // t.me/+AbC gives null and is rejected; peerUrl keeps the "+" either way.
        val peerSegment = segments.first()
        // A "+" segment only yields a username when the rest is all digits
        val peerUsername = if (peerSegment.startsWith("+")) {
            peerSegment.removePrefix("+").takeIf { token -> token.isNotEmpty() && token.all(Char::isDigit) }
        } else {
            peerSegment
        }
        return ParsedTelegramUrl(
            peerUrl = "https://t.me/$peerSegment",
            peerUsername = peerUsername,
            messageId = segments.getOrNull(1)?.toIntOrNull(),
            normalizedHost = host
        )
    }

    /**
     * Each button is either added as a control or counted in unsupportedButtonCount. For example,
     * a row holding a URL button and a recognised callback button yields one control and a count
     * of 1. Row and column indexes are kept with each control.
     */
    private fun parseKeyboard(markup: TLRPC.ReplyMarkup?): ParsedKeyboard {
        val rows = markup?.rows.orEmpty()
        if (rows.isEmpty()) {
            return ParsedKeyboard()
        }
        var unsupportedButtonCount = 0
        val controls = buildList {
            rows.forEachIndexed { rowIndex, row ->
                row.buttons.orEmpty().forEachIndexed { colIndex, rawButton ->
                    val button = rawButton as? TLRPC.TL_keyboardButtonCallback
                    if (button == null) {
                        reportSkippedButton(
                            rowIndex = rowIndex,
                            colIndex = colIndex,
                            button = rawButton,
                            action = null,
                            reason = "non_callback_button"
                        )
                        unsupportedButtonCount += 1
                        return@forEachIndexed
                    }
                    val action = classifyCallbackButton(button)
                    val data = button.data
                    if (action == null || data == null) {
                        reportSkippedButton(
                            rowIndex = rowIndex,
                            colIndex = colIndex,
                            button = button,
                            action = action,
                            reason = if (data == null) "missing_callback_data" else "unrecognized_control_text"
                        )
                        unsupportedButtonCount += 1
                        return@forEachIndexed
                    }
                    reportSkippedButton(
                        rowIndex = rowIndex,
                        colIndex = colIndex,
                        button = button,
                        action = action,
                        reason = null
                    )
                    add(
                        CallbackControl(
                            action = action,
                            label = button.text.orEmpty(),
                            rowIndex = rowIndex,
                            colIndex = colIndex,
                            callbackData = data
                        )
                    )
                }
            }
        }
        return ParsedKeyboard(
            controls = controls,
            unsupportedButtonCount = unsupportedButtonCount
        )
    }

    /**
     * Text is trimmed, lowercased and stripped of spaces, so "Next Page" is compared as
     * "nextpage". Blocked title terms, then blocked payload terms, veto first. Next-page terms are
     * then checked against both the title and the payload, and only after that are the fixed
     * prefix lists tried: previous, then latest, then filter.
     */
    private fun classifyCallbackButton(button: TLRPC.TL_keyboardButtonCallback): PagerAction? {
        val normalizedText = button.text.orEmpty().trim().lowercase(Locale.US).replace(" ", "")
        if (normalizedText.isEmpty()) {
            return null
        }
        val nextPageRules = parserRules.nextPage
        if (containsBlockedTerm(normalizedText, nextPageRules?.blockedTitleContains.orEmpty())) {
            return null
        }
        val payload = button.data
        if (matchesPayloadKeyword(payload, nextPageRules?.blockedPayloadContains.orEmpty())) {
            return null
        }
        if (
            containsBlockedTerm(normalizedText, nextPageRules?.titleContains.orEmpty()) ||
            matchesPayloadKeyword(payload, nextPageRules?.payloadContains.orEmpty())
        ) {
            return PagerAction.NEXT_PAGE
        }
        return when {
            PREVIOUS_PAGE_LABELS.any { normalizedText.startsWith(it) } -> PagerAction.PREVIOUS_PAGE
            LATEST_PAGE_LABELS.any { normalizedText.startsWith(it) } -> PagerAction.LATEST
            FILTER_LABELS.any { normalizedText.startsWith(it) } -> PagerAction.FILTER
            else -> null
        }
    }

    /**
     * An empty allowlist permits every host; the blocked list is still applied separately by the
     * callers.
     */
    private fun isAllowedHost(host: String): Boolean {
        val allowedHosts = parserRules.result?.allowedUrlHosts.orEmpty()
        if (allowedHosts.isEmpty()) {
            return true
        }
        return allowedHosts.any { it.equals(host, ignoreCase = true) }
    }

    private fun isBlockedHost(host: String): Boolean {
        return parserRules.result?.blockedUrlHosts.orEmpty().any { it.equals(host, ignoreCase = true) }
    }

    /**
     * Both the encoded and the decoded query are searched, so a blocked term matches whether the
     * link writes it percent-encoded or plain.
     */
    private fun hasBlockedQuery(uri: Uri): Boolean {
        val queryFragments = listOf(
            uri.encodedQuery.orEmpty(),
            uri.query.orEmpty()
        ).filter(String::isNotBlank)
        if (queryFragments.isEmpty()) {
            return false
        }
        val blockedQueries = parserRules.result?.blockedUrlQueryContains.orEmpty()
        return blockedQueries.any { blockedQuery ->
            blockedQuery.isNotBlank() && queryFragments.any { fragment -> fragment.contains(blockedQuery, ignoreCase = true) }
        }
    }

    /**
     * The callback payload is compared in three text forms, UTF-8, lowercase hex and Base64, so a
     * keyword can be configured in whichever form the bot's data is readable.
     */
    private fun matchesPayloadKeyword(payload: ByteArray?, keywords: List<String>): Boolean {
        if (payload == null || keywords.isEmpty()) {
            return false
        }
        val payloadVariants = dataVariants(payload)
        return keywords.any { keyword ->
            keyword.isNotBlank() && payloadVariants.any { variant -> variant.contains(keyword, ignoreCase = true) }
        }
    }

    private fun containsBlockedTerm(text: String, blockedTerms: List<String>): Boolean {
        if (text.isBlank() || blockedTerms.isEmpty()) {
            return false
        }
        return blockedTerms.any { term ->
            term.isNotBlank() && text.contains(term, ignoreCase = true)
        }
    }

    /**
     * linkedSetOf drops repeated renderings while keeping their order, and blank ones, such as
     * those for an empty payload, are removed.
     */
    private fun dataVariants(data: ByteArray): List<String> {
        return linkedSetOf(
            utf8Data(data),
            hexData(data),
            base64Data(data)
        ).filter(String::isNotBlank)
    }

    private fun reportSkippedButton(
        rowIndex: Int,
        colIndex: Int,
        button: TLRPC.KeyboardButton,
        action: PagerAction?,
        reason: String?
    ) {
        val label = button.text.orEmpty().replace("\n", "\\n")
        val normalizedText = button.text.orEmpty().trim().lowercase(Locale.US).replace(" ", "")
        val callbackButton = button as? TLRPC.TL_keyboardButtonCallback
    }

    private fun utf8Data(data: ByteArray): String {
        if (data.isEmpty()) {
            return ""
        }
        return runCatching { String(data, Charsets.UTF_8).replace("\n", "\\n") }.getOrDefault("")
    }

    /**
     * Each byte becomes two lowercase hex digits: byte -1 masks to 0xFF and gives "ff", and byte
     * 10 gets a leading zero and gives "0a".
     */
    private fun hexData(data: ByteArray): String {
        if (data.isEmpty()) {
            return ""
        }
        val builder = StringBuilder(data.size * 2)
        data.forEach { byte ->
            val value = byte.toInt() and 0xFF
            if (value < 0x10) {
                builder.append('0')
            }
            builder.append(value.toString(16))
        }
        return builder.toString()
    }

    private fun base64Data(data: ByteArray): String {
        if (data.isEmpty()) {
            return ""
        }
        return Base64.encodeToString(data, Base64.NO_WRAP)
    }

    /**
     * Prefers the raw message string and uses the rendered messageText only when the raw one is
     * blank.
     */
    private fun MessageObject.messageText(): String {
        return messageOwner.message.orEmpty().ifBlank { messageText?.toString().orEmpty() }
    }

    /**
     * Returns null for an empty or inverted range after clamping, and for text that is blank once
     * trimmed.
     */
    private fun String.entityText(offset: Int, length: Int): String? {
        val start = offset.coerceAtLeast(0)
        val end = (offset + length).coerceAtMost(this.length)
        if (start !in 0 until end) {
            return null
        }
        return substring(start, end).trim().takeIf { it.isNotBlank() }
    }

    /**
     * start and end are character offsets into the resolved message text; inlineUrlText is null
     * for regex hits.
     */
    private data class CandidateUrlOccurrence(
        val sourceUrl: String,
        val inlineUrlText: String?,
        val start: Int,
        val end: Int
    )

    /**
     * Leaves out inlineUrlText, so two hits with the same URL and span count as one whatever their
     * visible text.
     */
    private data class CandidateUrlOccurrenceKey(
        val sourceUrl: String,
        val start: Int,
        val end: Int
    )

    private data class ParsedTelegramUrl(
        val peerUrl: String,
        val peerUsername: String?,
        val messageId: Int?,
        val normalizedHost: String
    )

    /**
     * fromUrlText is true when the title came from message text, and false when it falls back to
     * the username.
     */
    private data class ParsedCandidateTitle(
        val title: String,
        val fromUrlText: Boolean
    )
}
