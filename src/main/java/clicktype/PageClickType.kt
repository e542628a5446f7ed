/*
 * A kind of page click that app.analytics4.ClickEvents reports: it gives the value sent under its key.
 */
package clicktype

interface PageClickType {
    fun reportValue(): String
}
