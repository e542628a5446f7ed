/*
 * Builds a list screen as a vertical column: a tips strip on top, then a frame that stacks a
 * pull-to-refresh list under an empty/loading view. onCreateView creates every view and stores
 * them in the inherited fields (frameRoot, recyclerView, smartRefreshLayout, loadingView,
 * emptyView, refreshHeader, refreshFooter). onViewCreated then shows or hides the tips strip based
 * on a stored boolean under getPreferenceKey(). Its close label calls hideTipsPermanently, which
 * writes that boolean. A skin callback registered at creation recolours the empty view and
 * reapplies the tips skin, and onDestroyView drops the fragment's reference to it.
 */
package com.lanmerex.contact.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.Keep
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.lanmerex.TmExApp.maze.suspect.ListContentFragment
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.view.ThemableRefreshFooter
import com.lanmerex.view.ThemableRefreshHeader
import com.lanmerex.widget.LayoutHelper
import tips.TipsView
import recycler.ContentRecyclerView
import org.telegram.messenger.MessagesController
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.Components.FlickerLoadingView
import org.telegram.ui.Components.StickerEmptyView
import skin.support.app.SkinCompatDelegate
import skin.support.widget.SkinCompatFrameLayout
import skin.support.widget.SkinCompatLinearLayout
import skin.support.widget.SkinCompatSupportable

open class CompatListContentFragment : ListContentFragment() {

    /**
     * Keeps a reference to the skin callback registered in onCreateView for as long as the view
     * exists; onDestroyView sets it back to null.
     */
    @Keep
    private var skinCompatSupportable: SkinCompatSupportable? = null

    private var tipsView: TipsView? = null

    /**
     * Subclasses override this to turn tips on; with the default empty key the strip always stays
     * hidden and hideTipsPermanently does nothing.
     */
    open fun getPreferenceKey(): String = ""

    fun getTipsView(): TipsView? = tipsView

    /**
     * 永久隐藏顶部提示条
     */
    fun hideTipsPermanently() {
        val key = getPreferenceKey()
        // With an empty key there is nowhere to store the flag, so the call is ignored and the
        // strip's visibility is left unchanged.
        if (key.isNotEmpty()) {
            // Once this flag is true, the check in onViewCreated hides the strip on every later
            // view creation, not only the current one.
            MessagesController.getGlobalMainSettings().edit().putBoolean(key, true).apply()
           tipsView?.visibility = View.GONE
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context = inflater.context

        val root = SkinCompatLinearLayout(context).also {
            it.orientation = LinearLayout.VERTICAL
        }
        frameRoot = root
        val newTipsView = TipsView(root.context)
       // Registers the tips view with the skin delegate so it takes part in skin updates like the
       // other skin-aware views.
       SkinCompatDelegate.injectSkinCompatSupportable(LayoutInflater.from(root.context), newTipsView)
       root.addView(
           newTipsView, LayoutHelper.createLinear(
               ViewGroup.LayoutParams.MATCH_PARENT,
               24))
        tipsView = newTipsView

        val layoutContainer = SkinCompatFrameLayout(context)
        val layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        root.layoutParams = layoutParams

        // The refresh layout is added to the frame before the empty view, so the empty view draws
        // on top of the list when it is visible.
        val refreshLayout = SmartRefreshLayout(root.context)
        layoutContainer.addView(
            refreshLayout, LayoutHelper.createFrame(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT.toFloat()
            )
        )

        ThemableRefreshHeader(root.context).also {
            it.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            refreshLayout.setRefreshHeader(it)
            this.refreshHeader = it
        }

        ThemableRefreshFooter(root.context).also {
            it.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            refreshLayout.setRefreshFooter(it)

            this.refreshFooter = it
        }


        ContentRecyclerView(root.context).also {
            it.layoutParams =
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            refreshLayout.setRefreshContent(it)
            recyclerView = it
        }
        this.smartRefreshLayout = refreshLayout

        val flickerLoadingView = FlickerLoadingView(context).also {
            it.setViewType(1)
            loadingView = it
        }

        // The flicker view becomes a child of the empty view, so showing or hiding the empty view
        // also shows or hides the loading shimmer.
        val newEmptyView = StickerEmptyView(context, flickerLoadingView, 1).also {
            it.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
            // Swallow touches so they don't reach views underneath
            it.setOnTouchListener { _, _ -> true }
            it.addView(flickerLoadingView)
            layoutContainer.addView(
                it, LayoutHelper.createFrame(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT.toFloat()
                )
            )
            emptyView = it
        }
        // Added after the tips view, so in the vertical column the list area sits below the strip.
        root.addView(layoutContainer, LayoutHelper.createLinearWeight(-1f,0f,1f))
        // The colour set in the block above is read only once, so this callback reads Theme again
        // on each skin change; it also refreshes the tips view.
        val skinCompatSupportable = SkinCompatSupportable{
            newEmptyView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
            newTipsView.applySkin()
        }
        SkinCompatDelegate.injectSkinCompatSupportable(LayoutInflater.from(inflater.context), skinCompatSupportable)
        this.skinCompatSupportable = skinCompatSupportable
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        skinCompatSupportable = null
    }

    /**
     * Each load start makes the overlay visible again, so it covers the list until other code
     * hides it.
     */
    override fun onLoadingStart() {
        emptyView?.run {
            visibility = View.VISIBLE
            showProgress(true, false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tipsView?.apply {
            setPadding(AutoSizeEtx.dp(16f) ,0,AutoSizeEtx.dp(16f) ,0)

            val key = getPreferenceKey()
            // Example: an empty key hides the strip, and so does a key already stored as true; a
            // key with no stored value shows it.
            if (key.isEmpty() || MessagesController.getGlobalMainSettings().getBoolean(key, false)) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
            }
            // The close label is wired on every view creation, so a recreated view can still
            // dismiss and persist the choice.
            binding.labelClose.setOnClickListener {
                hideTipsPermanently()
            }
        }
    }
}
