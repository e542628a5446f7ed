/*
 * The discovery search service (/discovery/search, /discovery/session_update) that a search page
 * builds its SearchSession over when SearchActivity has none for its type. Written for the search
 * pages.
 */
package com.lanmerex.search

import app.di.ServiceHolder
import app.di.ServiceLocator
import app.search.api.SearchApi

fun ServiceHolder.current(): SearchApi = ServiceLocator.getService(SearchApi::class.java) as SearchApi
