/*
 * Carries a resolved bot search service with two flags: whether it needs starting and whether its
 * dialog is archived after creation.
 */
package app.bot.session

data class CyvoVanPreflightResult(
    val resolvedBotSearchService: ResolvedBotSearchService,
    val needsStart: Boolean,
    val archiveDialogAfterCreation: Boolean
)
