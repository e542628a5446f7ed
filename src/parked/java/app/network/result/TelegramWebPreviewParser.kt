/*
 * Turns the HTML of a public username page into a TelegramWebPreview. It first checks that the
 * page has one of the page-specific blocks. It then reads the title and description from those
 * blocks, falling back to Open Graph meta tags, and keeps the image link only if it passes the URL
 * check. The extra line is reduced to a digit string. The result is null if the page lacks those
 * blocks or yields none of the four fields.
 */
package app.network.result

import android.os.Build
import android.text.Html
import org.jsoup.Jsoup
import java.net.URI
import java.util.Locale

class TelegramWebPreviewParser {

    fun parsePreview(username: String, html: String): TelegramWebPreview? {
        val document = Jsoup.parse(html)
        val isSpecialPage = listOf(
            ".tgme_page_title",
            ".tgme_page_description",
            ".tgme_page_extra",
            ".tgme_page_wrap"
        ).any { selector ->
            document.select(selector).isNotEmpty()
        }
        if (!isSpecialPage) {
            return null
        }

        // Each field prefers the visible block and uses the og meta tag only when cleanText
        // returns null, which also happens when the block is present but blank.
        val title = cleanText(document.selectFirst(".tgme_page_title")?.html())
            ?: cleanText(document.selectFirst("meta[property=og:title]")?.attr("content"))
        val description = cleanText(document.selectFirst(".tgme_page_description")?.html())
            ?: cleanText(document.selectFirst("meta[property=og:description]")?.attr("content"))
        val imageUrl = document.selectFirst("meta[property=og:image]")
            ?.attr("content")
            ?.replace("\\s+".toRegex(), " ")
            ?.trim()
            ?.takeIf(::isValidPreviewUrl)
        val extra = cleanText(document.selectFirst(".tgme_page_extra")?.html())
        val displayCountRaw = parseCount(extra)
        val wholeText = document.text()

        // The checks run in order: the extra line is tested for "subscriber" before "member", and
        // the whole-page bot text counts only when neither matches. For example, an extra line of
        // "1.2K subscribers" gives CHANNEL.
        val kind = when {
            extra?.contains("subscriber", ignoreCase = true) == true -> PreviewKind.CHANNEL
            extra?.contains("member", ignoreCase = true) == true -> PreviewKind.GROUP
            wholeText.contains("start bot", ignoreCase = true) -> PreviewKind.BOT
            else -> PreviewKind.UNKNOWN
        }

        return if (title == null && description == null && imageUrl == null && displayCountRaw == null) {
            null
        } else {
            TelegramWebPreview(
                username = username,
                title = title,
                description = description,
                imageUrl = imageUrl,
                displayCountRaw = displayCountRaw,
                kind = kind
            )
        }
    }

    fun cleanText(raw: String?): String? {
        if (raw.isNullOrBlank()) {
            return null
        }
        // Break tags become newlines before decoding, but the whitespace collapse below turns them
        // into single spaces, so "A<br/>B" ends as "A B".
        val normalized = raw.replace(Regex("<br\\s*/?>", RegexOption.IGNORE_CASE), "\n")
        val text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(normalized, Html.FROM_HTML_MODE_LEGACY).toString()
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(normalized).toString()
        }
        return text.replace("\\s+".toRegex(), " ").trim().takeIf(String::isNotEmpty)
    }



    fun isValidPreviewUrl(url: String): Boolean {
        return runCatching {
            val uri = URI(url)
            (uri.scheme.equals("http", ignoreCase = true) || uri.scheme.equals("https", ignoreCase = true))
                && !uri.host.isNullOrBlank()
        }.getOrDefault(false)
    }

    fun parseCount(raw: String?): String? {
        if (raw.isNullOrBlank()) {
            return null
        }
        // Group 1 takes the first run of digits with spaces, commas and dots, and group 2 takes an
        // optional K, M or B suffix in either case.
        val countRegex = Regex("""([0-9][0-9\s,.]*)(?:\s*([KMB])\b)?""", RegexOption.IGNORE_CASE)
        val match = countRegex.find(raw) ?: return null
        val numberText = match.groupValues[1].trim()
        val suffix = match.groupValues[2].uppercase(Locale.ROOT)
        if (numberText.isEmpty()) {
            return null
        }
        // Without a suffix, only the digits are kept, so "12 345 subscribers" becomes "12345".
        if (suffix.isEmpty()) {
            return numberText.filter(Char::isDigit).takeIf(String::isNotEmpty)
        }

        // With a suffix, a comma counts as the decimal point, so "1,5K" gives 1.5 * 1000 = "1500".
        // The product is truncated by toLong.
        val baseValue = numberText.replace(" ", "")
            .replace(',', '.')
            .toDoubleOrNull()
            ?: return null
        val multiplier = when (suffix) {
            "K" -> 1_000.0
            "M" -> 1_000_000.0
            "B" -> 1_000_000_000.0
            else -> return null
        }
        return (baseValue * multiplier).toLong().toString()
    }
}
