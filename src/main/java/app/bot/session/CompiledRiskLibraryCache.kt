/*
 * Pairs a version number with a weakly referenced CompiledPhrases set, so the compiled phrases can
 * still be garbage-collected.
 */
package app.bot.session

import app.model.tree.CompiledPhrases
import java.lang.ref.WeakReference

private data class CompiledRiskLibraryCache(
    val version: Int,
    val compiledPhrases: WeakReference<CompiledPhrases>,
)
