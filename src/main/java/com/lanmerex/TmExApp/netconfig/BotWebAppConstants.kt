/*
 * Builds web page URLs by joining a fixed base with a path and then appending an admin_stat query
 * parameter.
 */
package com.lanmerex.TmExApp.netconfig

object BotWebAppConstants
{
	fun getNoticeListPageUrl(adminStat: Int): String
	{
		return addAdminParam(adminStat, getNexusWebUrl("/notice"))
	}

	fun getNavPageUrl(adminStat: Int): String
	{
		return addAdminParam(adminStat, getNexusWebUrl("/guide"))
	}

	fun getRulesPageUrl(adminStat: Int): String
	{
		return addAdminParam(adminStat, getNexusWebUrl("/rule"))
	}

	private fun getNexusWebUrl(path: String): String
	{
		return "https://app.botweb.example" + path
	}

	private fun addAdminParam(adminStat: Int, url: String): String
	{
		var result = url

		val adminParam = "admin_stat=$adminStat"

		// The separator depends on whether a query already exists, so adminStat 1 with /guide
		// gives .../guide?admin_stat=1.
		result += if (result.contains("?")) "&$adminParam" else "?$adminParam"

		return result
	}

	fun currentHost(): String
	{
		return "app.botweb.example"
	}
}
