/*
 * Where a reported session's results came from: a bot or the fallback search (the same choice as
 * the session's ProviderType).
 */
package app.search2

typealias SearchSessionDataSource = app.bot.session.ProviderType
