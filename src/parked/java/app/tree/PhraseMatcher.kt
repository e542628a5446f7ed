/*
 * Phrases are compiled into an Aho-Corasick style automaton, and text is scanned for any phrase
 * that starts and ends on a word boundary. compilePhrases normalizes each phrase, builds a trie in
 * TreeNode.properties, stores phrase indices at terminal nodes, then buildFailureLinks stores
 * failure links in TreeNode.parent and merges index sets. containsAnyPhrase normalizes input with
 * the same case flag, steps through nextState and confirms candidates against
 * computeWordBoundaries.
 */
package app.tree

import java.text.BreakIterator
import java.text.Normalizer
import java.util.Locale

/**
 * 短语索引模块
 *
 * 基于字符状态自动机和 word-boundary 检测，
 * 实现中英文短语的多模式匹配。
 *
 * - 英文词边界由 [BreakIterator] 提供
 * - 中文通过 Unicode block 检测，CJK 字符前后均视为边界
 */
object PhraseMatcher {

    // ─── 构建 ────────────────────────────────────────────────────────────

    /**
     * 为字符状态自动机构建 BFS 失败链接。
     *
     * 构建完成后，[TreeNode.children] 存储短语索引（到达当前节点时已匹配完成的短语集合）。
     */
    fun buildFailureLinks(root: TreeNode) {
        val queue = ArrayDeque<TreeNode>()
        // Root fails to itself so failure walks stop there, and depth-one nodes fail to root
        // because a one-char prefix has no shorter suffix.
        root.parent = root

        for (child in root.properties.values) {
            child.parent = root
            queue.addLast(child)
        }

        while (queue.isNotEmpty()) {
            val current = queue.removeFirst()

            for ((char, child) in current.properties) {
                var parent = current.parent
                while (parent != null && parent != root && parent.properties[char] == null) {
                    parent = parent.parent
                }

                // Example with phrases "he" and "she": node "sh" fails to "h", then "she" fails to
                // "he".
                val failNode = (parent ?: root).properties[char] ?: root
                child.parent = failNode
                // BFS order guarantees failNode was finished first, so "she" also carries the
                // index of "he".
                child.children.addAll(failNode.children) // 继承失败节点已完成的短语索引
                queue.addLast(child)
            }
        }
    }

    // ─── 匹配 ────────────────────────────────────────────────────────────

    /**
     * 检查 [value] 中是否存在至少一个编译好的短语。
     *
     * 短语只在 **word boundary** 处命中；
     * 中文字符（CJK）的前后位置均视为边界。
     */
    fun containsAnyPhrase(value: String, compiledPhrases: CompiledPhrases): Boolean {
        if (value.isEmpty() || compiledPhrases.isEmpty()) return false

        // Input must be normalized like the phrases, or case and accent forms would not line up
        // with trie edges.
        val normalized = normalizeText(value, compiledPhrases.caseInsensitive)
        // Builds a BooleanArray indexed by char position where true means
        // "this is a valid match end/start boundary".
        // For English: true at every word boundary edge.
        // For CJK: true before and after every CJK code point.
        val boundaries = computeWordBoundaries(normalized)

        val root = compiledPhrases.root
        var state = root
        // end counts chars consumed, so it is the exclusive end offset of a match at the current
        // char.
        var end = 0

        normalized.forEach { char ->
            end++
            state = nextState(root, state, char)

            if (state.children.isNotEmpty() && boundaries[end]) {
                val match = state.children.any { idx -> isPhraseAtBoundary(idx, end, boundaries, compiledPhrases) }
                if (match) return true
            }
        }

        return false
    }

    /**
     * 对于 AC 命中的短语索引，检查命中处是否在**词边界**上。
     *
     * boundaries[i] 表示位置 i 是否为边界。
     * 只需要判断 `end - phraseLen` 处边界是否为 `true` 即可。
     */
    fun isPhraseAtBoundary(
        phraseIdx: Int,
        end: Int,
        boundaries: BooleanArray,
        compiledPhrases: CompiledPhrases
    ): Boolean {
        // Lengths are in normalized chars. Example: "he" in "the cat" ends at 3 and starts at 1,
        // inside the word, so false.
        val startIdx = end - compiledPhrases.phrases[phraseIdx].length
        return startIdx >= 0 && boundaries[startIdx]
    }

    /**
     * 构建 word-boundary 数组。
     *
     * 规则：
     * - [BreakIterator] 的边界（各个词/字符 segment 的起始位置）均标记为 `true`
     * - CJK code point 的起始位置和结束位置标记为 `true`
     * - 其他位置为 `false`
     */
    fun computeWordBoundaries(text: String): BooleanArray {
        // One slot per gap between chars, including both ends, so next in the CJK loop can equal
        // text.length.
        val boundaries = BooleanArray(text.length + 1)

        // BreakIterator (word mode) 返回 segment 的边界；每个边界点即为下一个词/字符头
        val iterator = BreakIterator.getWordInstance(Locale.ROOT)
        iterator.setText(text)
        var pos = iterator.first()
        while (pos != BreakIterator.DONE) {
            boundaries[pos] = true
            pos = iterator.next()
        }

        // CJK 字符的前后位置显式标记为边界
        var index = 0
        while (index < text.length) {
            val cp = Character.codePointAt(text, index)
            val next = index + Character.charCount(cp)
            // Ideographs get boundaries on both sides, so a one-ideograph phrase can match inside
            // a longer run of ideographs.
            if (isCjkCodePoint(cp)) {
                boundaries[index] = true
                boundaries[next] = true
            }
            index = next
        }

        return boundaries
    }

    /**
     * 沿自动机转移字符，应用失败链接避免回退。
     */
    fun nextState(root: TreeNode, state: TreeNode, char: Char): TreeNode {
        var current = state
        // Falls back along failure links until some node has an edge for char; otherwise the state
        // resets to root.
        while (current != root && current.properties[char] == null) {
            current = current.parent ?: root
        }
        return current.properties[char] ?: root
    }

    fun isCjkCodePoint(codePoint: Int): Boolean {
        return codePoint in 0x3400..0x4DBF ||   // CJK Extension A
                codePoint in 0x4E00..0x9FFF ||   // CJK Unified Ideographs
                codePoint in 0xF900..0xFAFF ||   // CJK Compatibility Ideographs
                codePoint in 0x20000..0x2FA1F || // CJK Extension B to Compatibility Ideographs Supplement
                codePoint in 0x30000..0x323AF    // CJK Extension G+
    }

    // ─── 工具方法 ────────────────────────────────────────────────────────

    fun normalizeText(value: String, caseInsensitive: Boolean): String {
        // Locale.ROOT keeps folding independent of device locale; NFC makes precomposed and
        // decomposed accents compare equal.
        val caseNormalized = if (caseInsensitive) value.lowercase(Locale.ROOT) else value
        return Normalizer.normalize(caseNormalized, Normalizer.Form.NFC)
    }

    fun compilePhrases(phrases: Array<String>, caseInsensitive: Boolean = true): CompiledPhrases {
        val root = TreeNode()
        val seen = LinkedHashSet<String>(phrases.size)

        phrases.forEach { phrase ->
            val normalized = normalizeText(phrase, caseInsensitive)
            // Blank phrases and duplicates after normalization are dropped; with case folding,
            // "Cat" and "cat" keep only the first.
            if (normalized.isBlank() || !seen.add(normalized)) {
                return@forEach
            }

            // The index equals the phrase's position in the insertion-ordered set, so it matches
            // phrases[idx] later.
            val phraseIndex = seen.size - 1
            var state = root
            normalized.forEach { char ->
                state = state.properties.getOrPut(char) { TreeNode() }
            }
            // 字符状态自动机在短语结束位置（终端节点）存储短语索引
            state.children.add(phraseIndex)
        }

        // Failure links need the complete trie, so they are built only after every phrase is
        // inserted.
        buildFailureLinks(root)
        return CompiledPhrases(
            root = root,
            caseInsensitive = caseInsensitive,
            phrases = seen.toList()
        )
    }
}
