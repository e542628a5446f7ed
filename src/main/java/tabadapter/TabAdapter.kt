/*
 * Supplies the tabs of a tab strip (app.ui.SkinTabFlowLayout): each item of data becomes one view
 * inflated from layoutId, which bindView fills.
 */
package tabadapter

import android.view.View

abstract class TabAdapter(val layoutId: Int, val data: List<Any?>) {
    val itemCount: Int
        get() = data.size

    fun getItem(position: Int): Any? = data.getOrNull(position)

    abstract fun bindView(holder: View, item: Any?, position: Int)
}
