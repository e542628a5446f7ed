/*
 * Builds three keyword lists, for categories, qualities and subtitle markers, from an optional
 * config. Each list falls back to its own built-in defaults when the config gives nothing usable.
 * fromSettings passes every config list through normalize, and the constructor stores read-only
 * copies of the results. It also precomputes a root-locale lowercase form of the categories.
 */
package app.watchvideo

import java.util.Collections
import java.util.Locale

internal class SearchFilters private constructor(
    categories: List<String>,
    qualities: List<String>,
    subtitles: List<String>,
) {
    val categories: List<String> = copyUnmodifiable(categories)
    val qualities: List<String> = copyUnmodifiable(qualities)
    val subtitles: List<String> = copyUnmodifiable(subtitles)

    /**
     * Derived from the already normalized categories, so it keeps their order and length and is
     * ready for case-insensitive comparison without lowercasing again.
     */
    val lowercaseCategories: List<String> = this.categories
        .map { it.lowercase(Locale.ROOT) }
        .let { copyUnmodifiable(it) }

    companion object {
        private val DEFAULT_CATEGORIES = listOf(
            "影视", "成人", "视频", "搞笑", "电影", "电视剧", "动漫", "剧", "资源", "吃瓜",
            "动画", "AV", "深夜", "日本", "里番", "抖音", "抖阴", "国产", "无码", "字幕", "短剧", "综艺", "色",
        )
        private val DEFAULT_QUALITIES = listOf("4K", "高清", "高清4K", "1080P", "720P", "480P", "2K")
        private val DEFAULT_SUBTITLES = listOf("中文字幕", "带字幕", "内含字幕", "中字", "字幕", "简体中文")

        fun fromSettings(
            config: WatchVideoConfigInput?,
        ): SearchFilters {
            // A null config makes every values argument null, so all three lists end up as their
            // defaults.
            return SearchFilters(
                categories = normalize(
                    values = config?.resourceKeywords,
                    defaults = DEFAULT_CATEGORIES,
                ),
                qualities = normalize(
                    values = config?.qualityKeywords,
                    defaults = DEFAULT_QUALITIES,
                ),
                subtitles = normalize(
                    values = config?.subtitleKeywords,
                    defaults = DEFAULT_SUBTITLES,
                ),
            )
        }

        // Trims the values, drops blanks and case-insensitive duplicates; falls back to the defaults when nothing is left.
        private fun normalize(
            values: List<String>?,
            defaults: List<String>,
        ): List<String> {
            // The capacity is only a size hint. A null input list gives a starting capacity of
            // zero.
            val result = buildList(values?.size ?: 0) {
                val seen = HashSet<String>(values?.size ?: 0)
                values.orEmpty().forEach { raw ->
                    val value = raw.trim()
                    if (value.isEmpty()) {
                        return@forEach
                    }
                    // Locale.ROOT keeps the lowercase key the same whatever the device locale is,
                    // so duplicate detection does not shift between languages.
                    val key = value.lowercase(Locale.ROOT)
                    // The first spelling wins: ["4k", " 4K ", "HD"] gives ["4k", "HD"], because
                    // the trimmed "4K" lowercases to the key "4k" already in seen.
                    if (seen.add(key)) {
                        add(value)
                    }
                }
            }
            // An input made only of blanks also falls back. The fallback is per list, so one empty
            // config list does not affect the other two.
            return result.ifEmpty {
                defaults
            }
        }

        private fun copyUnmodifiable(values: Collection<String>): List<String> {
            // The ArrayList copy detaches the result from the caller's collection before it is
            // wrapped read-only.
            return Collections.unmodifiableList(ArrayList(values))
        }
    }
}
