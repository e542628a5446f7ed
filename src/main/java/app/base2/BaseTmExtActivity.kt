/*
 * Base activity that attaches swipe-to-go-back on creation unless a subclass sets
 * shouldSkipSwipeSetup, and sets up edge-to-edge system bars when hasTransparentStatusBar is true.
 * System bar insets are applied in onPostCreate, after the content is set. onDestroy detaches the
 * swipe and removes the status bar setup before calling super. hasTransparentStatusBar is read at
 * create, post-create and destroy, so it should give the same answer each time.
 */
package app.base2

import action.BatchAction
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import sheet.BottomSheetBuilder
import statusbar.StatusBarHelper
import swipe.SwipeAttacher
import drawer.BehindDrawer

abstract class BaseTmExtActivity : AppCompatActivity() {

    open val shouldSkipSwipeSetup: Boolean get() = false

    fun setupSwipeBack() {
        // attach can return null, and then no swipe handling is set up.
        val swipeLayout = SwipeAttacher.attach(this)
        if (swipeLayout != null) {
            swipeLayout.setDirection(1)
            swipeLayout.setDrawer(BehindDrawer(this))
            // A finished swipe goes through onBackPressed, so it acts like the back key.
            swipeLayout.setSwipeListener { onBackPressed() }
        }
    }

    fun showBottomSheet(call: BatchAction) {
        BottomSheetBuilder.create(this).apply {
            setCanceledOnTouchOutside(true)
            setMaskEdgeClickToDismiss(true)
            // Each clicked item goes straight to the batch action. The sheet also closes on a
            // touch outside it or on the mask edge.
            setOnItemClicked { call.invoke(it) }
        }.show()
    }

    open fun hasTransparentStatusBar(): Boolean = isTransparentStatusBarEnabled()

    abstract fun isTransparentStatusBarEnabled(): Boolean

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!shouldSkipSwipeSetup) {
            setupSwipeBack()
        }

        if (hasTransparentStatusBar()) {
            StatusBarHelper.enableEdgeToEdge(this)
            StatusBarHelper.of(this)
                .statusBarAlpha(1f)
                .navigationBarAlpha(1f)
                .light(true)
                .darkNav(true)
        }
    }

    override fun onDestroy() {
        SwipeAttacher.detach(this)
        if (hasTransparentStatusBar()) {
            StatusBarHelper.removeStatusBar(this)
        }
        super.onDestroy()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        if (hasTransparentStatusBar()) {
            StatusBarHelper.applySystemBarInsets(this)
        }
    }

    companion object {
        const val TAG = "BaseTmExtActivity"
    }
}
