/*
 * How a tab strip (app.ui.SkinTabFlowLayout) draws the bar under its selected tab: color, size in
 * px, corner radius, distance from the strip's bottom edge, and mode (0: a bar of the given width
 * centred under the tab; 1: a bar as wide as the tab).
 */
package indicator

class FlowIndicatorStyle {
    var color: Int = 0
    var width: Int = 0
    var height: Int = 0
    var radius: Int = 0
    var bottomOffset: Int = 0
    var mode: Int = MODE_FIXED_WIDTH

    companion object {
        const val MODE_FIXED_WIDTH = 0
        const val MODE_TAB_WIDTH = 1
    }
}
