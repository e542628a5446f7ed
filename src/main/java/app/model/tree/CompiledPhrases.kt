package app.model.tree

/**
 * 已编译的短语匹配数据
 * @param root Trie 根节点（也是 AC 自动机的初始状态）
 * @param ignoreCase 是否忽略大小写
 * @param phrases 短语列表（用于映射 output → 原始短语）
 */
class CompiledPhrases(
    val root: TreeNode,
    val ignoreCase: Boolean,
    val phrases: List<String>
) {
    /**
     * True when compile kept no non-blank phrase; containsPhrase then always returns false.
     */
    fun isEmpty(): Boolean = phrases.isEmpty()
}
