/*
 * Set-up of a tab strip (app.ui.SkinTabFlowLayout.setup): the text colors of the selected and the
 * other tabs, the ViewPager2 the tabs follow and drive, and the id of the text view inside each
 * tab's layout (0: the tab's root view is the text view).
 */
package indicator

import androidx.viewpager2.widget.ViewPager2

class FlowTabConfig private constructor(builder: Builder) {
    val textColor: Int = builder.textColor
    val hintTextColor: Int = builder.hintTextColor
    val viewPager: ViewPager2? = builder.viewPager
    val titleViewId: Int = builder.titleViewId

    class Builder {
        /** Text color of the selected tab. */
        var textColor: Int = 0xFF000000.toInt()
            private set

        /** Text color of the tabs that are not selected. */
        var hintTextColor: Int = 0xFF888888.toInt()
            private set
        var viewPager: ViewPager2? = null
            private set
        var titleViewId: Int = 0
            private set

        fun setTextColor(color: Int): Builder = apply { textColor = color }

        fun setHintTextColor(color: Int): Builder = apply { hintTextColor = color }

        fun setViewPager(pager: ViewPager2?): Builder = apply { viewPager = pager }

        fun setTitleViewId(id: Int): Builder = apply { titleViewId = id }

        fun build(): FlowTabConfig = FlowTabConfig(this)
    }
}
