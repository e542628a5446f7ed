/*
 * Finds whether a text contains any of a set of phrases as whole words, using an Aho–Corasick
 * automaton. compile normalises and deduplicates the phrases, inserts them into a trie, then links
 * failure edges breadth-first. containsPhrase walks the normalised text through that automaton one
 * char at a time. A hit counts only when both its end and its start fall on a word boundary from
 * BreakIterator, and every char in the ranges isCjkChar accepts is treated as a word of its own.
 * All matching data lives in the CompiledPhrases passed in, so one compiled set can be reused
 * across calls.
 */
package app.model.tree

import java.text.BreakIterator
import java.text.Normalizer
import java.util.ArrayDeque
import java.util.LinkedHashSet
import java.util.Locale

/**
 * 基于 AC 自动机的多模式字符串匹配
 */
abstract class PhraseMatcher {
    companion object {

        /**
         * Breadth-first order matters because a node's failure target is always shallower. Its
         * output is therefore already complete when it is merged into the child, so each node
         * reports every phrase ending there. With phrases ab and b, node ab fails to b and so also
         * reports the id of b.
         */
        private fun buildFailureLinks(root: TreeNode) {
            val queue = ArrayDeque<TreeNode>()
            root.failure = root
            root.map.values.forEach { child ->
                child.failure = root
                queue.addLast(child)
            }

            while (queue.isNotEmpty()) {
                val node = queue.removeFirst()
                for ((ch, child) in node.map) {
                    var f = node.failure ?: root
                    // Climb failure links until a state has an edge for ch. If none does, fall
                    // back to the root.
                    while (f !== root && f.map[ch] == null) {
                        f = f.failure ?: root
                    }
                    child.failure = f.map[ch] ?: root

                    //优化短语匹配：合并短语
                    child.output.addAll(child.failure?.output ?: emptyList())
                    queue.addLast(child)
                }
            }
        }

        fun containsPhrase(value: String, compiledPhrases: CompiledPhrases): Boolean {
            if (value.isEmpty() || compiledPhrases.isEmpty()) return false
            var state: TreeNode = compiledPhrases.root
            val text = normalizeText(value, compiledPhrases.ignoreCase)
            //检查每个字符边界
            val boundaries = computeWordBoundaries(text)
            var offset = 0

            // After each step, offset equals the number of chars read, which is the end index of
            // any match reported at that step.
            text.forEach { char ->
                //游标向前推进
                state = nextState(compiledPhrases.root, state, char)
                if (state.output.isNotEmpty()) {
                    offset++
                    if (boundaries[offset]) {
                        state.output.forEach { id ->
                            if (checkPhraseBoundary(id, offset, boundaries, compiledPhrases)) {
                                return true
                            }
                        }
                    }
                } else {
                    offset++
                }
            }
            return false
        }

        private fun computeWordBoundaries(s: String): BooleanArray {
            // Sized length + 1 so the end of the text, where a match can end, has a slot.
            val arr = BooleanArray(s.length + 1) { false }
            val iterator = BreakIterator.getWordInstance(Locale.ROOT)
            iterator.setText(s)

            arr[iterator.first()] = true
            while (true) {
                val offset = iterator.next()
                if (offset == BreakIterator.DONE) {
                    break
                }
                arr[offset] = true
            }
            var offset = 0
            // Steps by code point so supplementary chars are tested whole. Marking both sides of
            // each such code point lets a phrase made of them match inside unbroken text.
            while (offset < s.length) {
                val codePoint: Int = s.codePointAt(offset)
                val nextOffset = offset + Character.charCount(codePoint)
                if (isCjkChar(codePoint)) {
                    arr[offset] = true
                    arr[nextOffset] = true
                }
                offset = nextOffset
            }
            return arr
        }

        private fun checkPhraseBoundary(id: Int, offset: Int, boundaries: BooleanArray, compiled: CompiledPhrases): Boolean {
            val phraseLen: Int = compiled.phrases[id].length
            val instanceStart = offset - phraseLen
            //后边界已由调用方验证，这里验证前边界
            return instanceStart >= 0 && boundaries[instanceStart]
        }

        /**
         * Returns the root when no state on the failure chain, root included, has an edge for c,
         * so an unknown char restarts matching.
         */
        private fun nextState(root: TreeNode, state: TreeNode, c: Char): TreeNode {
            // 沿 failure 链上溯
            var s: TreeNode = state
            while (s !== root && s.map[c] == null) {
                s = s.failure ?: root
            }
            return s.map[c] ?: root
        }

        private fun isCjkChar(codePoint: Int): Boolean {
            return (0x3400 <= codePoint && codePoint < 0x4DC0)
                    || (0x4E00 <= codePoint && codePoint < 0xA000)
                    || (0xF900 <= codePoint && codePoint < 0xFB00)
                    || (0x20000 <= codePoint && codePoint < 0x2FA20)
                    || (0x30000 <= codePoint && codePoint < 0x323B0)
        }

        private fun normalizeText(
            s: String,
            ignoreCase: Boolean
        ): String {
            // Lowercasing happens before NFC. compile uses this same function, so phrases and text
            // are compared in one form.
            val t = if (ignoreCase) s.lowercase(Locale.ROOT) else s
            return Normalizer.normalize(t, Normalizer.Form.NFC)
        }

        fun compile(
            candidates: Array<String>,
            ignoreCase: Boolean = true,
        ): CompiledPhrases {
            val root = TreeNode()
            // 去重 + 保持插入序（保证 output id 稳定）
            val deduped = LinkedHashSet<String>(candidates.size)
            for (raw in candidates) {
                val phrase: String = normalizeText(raw, ignoreCase)
                // Phrases that are blank after normalisation are dropped before they get an id.
                if (phrase.isBlank()) continue
                // Duplicates after normalisation are skipped, so with ignoreCase, Foo and foo
                // share one id.
                if (!deduped.add(phrase)) continue
                // The new phrase is the last element of the insertion-ordered set. This id
                // therefore equals its index in phraseList, which checkPhraseBoundary uses to read
                // the phrase length.
                val phraseId = deduped.size - 1
                // 插入
                var node = root
                for (ch: Char in phrase) {
                    node = node.map.getOrPut(ch) { TreeNode() }
                }
                node.output.add(phraseId)
            }
            // 构建 BFS failure 链接
            buildFailureLinks(root)
            val phraseList = deduped.toList()
            return CompiledPhrases(
                root = root,
                ignoreCase = ignoreCase,
                phrases = phraseList,
            )
        }
    }
}
