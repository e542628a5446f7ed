/*
 * The look of the search services tab strip: the fill under the other tabs, the fill of the
 * selected tab's pill, the selected and the other tabs' text colors, and the pill's corner radius
 * in pixels. Rebuilt from the theme on every theme change.
 */
package tabstyle

data class TabStyle(
    val normalBackground: Int,
    val selectedBackground: Int,
    val selectedTextColor: Int,
    val normalTextColor: Int,
    val radius: Int,
)
