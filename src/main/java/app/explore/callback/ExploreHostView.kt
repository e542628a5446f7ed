/*
 * Callbacks an explore screen host offers to its presenter. They cover the loading state,
 * progress, bar visibility and the like state per item id, and give access to its ViewScope,
 * fragment and toast container.
 */
package app.explore.callback

import android.widget.FrameLayout

import kotlinx.coroutines.CoroutineScope

import org.telegram.ui.ActionBar.BaseFragment

interface ExploreHostView {

    fun setLoading(b: Boolean)

    val viewScope: CoroutineScope

    fun setProgress2(progress2: Float)

    fun setBarVisible(b: Boolean, animated: Boolean)

    fun setLikeState(id: Long?, liked: Boolean)

    val baseFragment: BaseFragment?

    val toastContainer: FrameLayout?
}
