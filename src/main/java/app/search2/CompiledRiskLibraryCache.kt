package app.search2

import java.lang.ref.WeakReference
import app.tree.CompiledPhrases

/**
 * Identifies a cached compiled phrase library by its version and a weak
 * reference to the resulting [CompiledPhrases].
 */
data class CompiledRiskLibraryCache(
    val version: Int,
    val compiledPhrases: WeakReference<CompiledPhrases>
)
