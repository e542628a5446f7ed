/*
 * Bundles an add outcome, the resulting labels state and an optional command.
 */
package app.cyvovan

data class CyvoVanManageMutationResult(
    val kind: AddStatus,
    val state: LabelsState,
    val item: SearchCommand? = null,
)
