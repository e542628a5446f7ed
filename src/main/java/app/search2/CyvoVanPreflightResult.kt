/*
 * Bundles a resolved bot service with flags for starting it and archiving its dialog after
 * creation.
 */
package app.search2

data class CyvoVanPreflightResult(
    val resolvedBotSearchService: ResolvedBotSearchService,
    val needsStart: Boolean,
    val archiveDialogAfterCreation: Boolean
)
