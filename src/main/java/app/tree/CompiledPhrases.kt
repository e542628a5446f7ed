/*
 * Holds a compiled phrase automaton, its phrases and case-folding flag.
 */
package app.tree

class CompiledPhrases(
    val root: TreeNode,
    val caseInsensitive: Boolean,
    val phrases: List<String>
) {
    fun isEmpty(): Boolean = phrases.isEmpty()
}
