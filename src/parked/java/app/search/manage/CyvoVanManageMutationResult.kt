/*
 * Pairs a mutation's kind with the resulting state and the optional affected item.
 */
package app.search.manage

internal data class CyvoVanManageMutationResult(
    val kind: CyvoVanManageKind,
    val state: CyvoVanManageState,
    val item: CyvoVanManageItem? = null,
)
