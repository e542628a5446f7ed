/*
 * The backend search-entry service the service holder builds for the search part; nothing in the
 * build calls an endpoint of it yet, so it declares none.
 */
package app.search.api

interface SearchEntryApi
