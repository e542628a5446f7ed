/*
 * The backend search service the service holder builds for the search part's fallback; nothing in
 * the build calls an endpoint of it yet, so it declares none.
 */
package app.search.api

interface SearchFallbackApi
