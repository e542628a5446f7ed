/*
 * Holds the mutable set of request paths that skip authentication, seeded with three paths, and
 * builds the interceptor list that adds auth headers.
 */
package com.lanmerex.TmExApp.netconfig

import java.util.ArrayList
import okhttp3.Interceptor

object BotNetConfig
{
	private val whitePathNoAuthSet: MutableSet<String> = mutableSetOf()

	init
	{
		addNoAuthPath("/auth/login_web_app")
		addNoAuthPath("/temp/sms/get")
		addNoAuthPath("/temp/sms/clean")
	}

	fun addNoAuthPath(path: String)
	{
		whitePathNoAuthSet.add(path)
	}

	fun getNoAuthWhitePathSet(): Set<String> = whitePathNoAuthSet

	fun getNexusInterceptors(): ArrayList<Interceptor>
	{
		var list = ArrayList<Interceptor>()
		list.add(CyvoRoInterceptor())
		return list
	}
}
