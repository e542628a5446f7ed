/*
 * Wraps a read-only list of unknown element type; items need casts.
 */
package app.session

class ItemListHolder(val items: List<*>)
