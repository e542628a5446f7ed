/*
 * A kind of source click that app.analytics4.ClickEvents reports: it gives the value sent under its key.
 */
package clicktype

interface SourceClickType {
    fun reportValue(): String
}
