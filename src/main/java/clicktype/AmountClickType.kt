/*
 * A kind of amount click that app.analytics4.ClickEvents reports: it gives the value sent under its key.
 */
package clicktype

interface AmountClickType {
    fun reportValue(): String
}
