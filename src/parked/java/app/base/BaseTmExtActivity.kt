/*
 * Base activity that adds swipe-to-go-back and an immersive status bar to subclasses, and offers a
 * cancelable action sheet. onCreate sets up swipe-back unless isSwipeDisabled, and makes the bars
 * transparent when isImmersive. onPostCreate then adjusts the content. onDestroy releases the
 * swipe view and resets the status bar.
 */
package app.base

import android.os.Bundle
import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity
import app.drawer.DrawerView
import app.handler.ResultHandler
import app.sheet.SelectedItem
import app.sheet.SheetBuilder
import app.statusbar.StatusBarUtils
import app.swipe.SwipeHelper

abstract class BaseTmExtActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "BaseTmExtActivity"
    }

    open val isSwipeDisabled: Boolean
        get() = false

    abstract fun isStatusBarImmersive(): Boolean

    open fun isImmersive(): Boolean = isStatusBarImmersive()

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (!isSwipeDisabled) {
            initSwipeBack()
        }

        if (isImmersive()) {
            StatusBarUtils.setTransparent(this)
            StatusBarUtils.with(this)
                .setStatusAlpha(1f)
                .setNavAlpha(1f)
                .setDarkIcons(true)
                .setFitsSystem(true)
        }
    }

    @CallSuper
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        if (isImmersive()) {
            StatusBarUtils.adjustContent(this)
        }
    }

    fun initSwipeBack() {
        // If no swipe view is available for this activity, swipe-back is not set up.
        val swipeView = SwipeHelper.getSwipeView(this) ?: return
        swipeView.setDirection(1)
        swipeView.setDrawer(DrawerView(this))
        // Any reported swipe acts as a back press, and the position is ignored.
        swipeView.setSwipeListener { position -> handleSwipeBack(position) }
    }

    private fun handleSwipeBack(position: Int) {
        onBackPressed()
    }

    fun showActionSheet(listener: ResultHandler) {
        val dialog = SheetBuilder.create(this)
        dialog.isCancelable = true
        dialog.setCanceledOnTouchOutside(true)
        // The clicked item, possibly null, is handed to the listener unchanged.
        dialog.setOnItemClick { item: SelectedItem? ->
            invokeAction(listener, item)
        }
        dialog.show()
    }

    private fun invokeAction(handler: ResultHandler, item: SelectedItem?) {
        handler.invoke(item)
    }

    @CallSuper
    override fun onDestroy() {
        SwipeHelper.release(this)
        // isImmersive is queried again here. An override should return the same value it did in
        // onCreate, or the reset will not match the setup.
        if (isImmersive()) {
            StatusBarUtils.reset(this)
        }
        super.onDestroy()
    }
}
