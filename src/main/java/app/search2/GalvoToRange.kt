/*
 * One piece of ClassifierCache.chunk's split: the index range [start, end) of the input and what
 * the block returned for it.
 */
package app.search2

data class GalvoToRange<T>(val start: Int, val end: Int, val value: T)
