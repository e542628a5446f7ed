/*
 * Hosts a page taken from a ServerBus subscription keyed by the "server_name" argument. onCreate
 * subscribes, and onCreateView reads the subscription's holder and that holder's fragment. If
 * either is null it shows a full-size StickerEmptyView; otherwise it wraps the fragment in
 * ExploreContentView and registers a skin callback for it. Page selection and resume push an index
 * into the content view, and onDestroyView releases it.
 */
package com.lanmerex.explore.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import com.lanmerex.life.ServerBus
import serverpage.ServerHolder
import serverpage.SkinCompatListener
import holderview.ContentHolderView
import app.ui2.SkinHelper
import skinsupport.SkinSupport
import org.telegram.group.R
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.Components.StickerEmptyView

/**
 * The bundle is stored as the fragment's arguments in init, so onCreate can read "server_name"
 * from it.
 */
class ExploreViewFragment(bundle: Bundle? = null) : Fragment(), SkinCompatListener {

    private var contentView: ContentHolderView? = null

    /**
     * Set only in onCreate and only when arguments exist; if it stays null, onCreateView returns
     * the placeholder.
     */
    private var serverSubscription: ServerBus.Subscription<ServerHolder>? = null

    @Keep
    private var skinCompatSupportable: SkinSupport? = null

    init {
        this.arguments = bundle
    }

    override fun onSkinChangeStart() {
        super.onSkinChangeStart()
    }

    override fun onSkinChangeEnd() {
        super.onSkinChangeEnd()
    }

    override fun onPageSelected(
        isPageSelected: Boolean,
        position: Int
    ) {
        // Only selection updates the index; a deselect call changes nothing.
        if (isPageSelected) {
            contentView?.updateIndex(position)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.apply {
            val serverName = getString("server_name")
            // The name from getString is passed as is, even when the key is absent.
            serverSubscription = ServerBus.instance().subscribe(serverName)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Without a page fragment, show a full-size placeholder instead
        val holder = serverSubscription?.value() ?: return StickerEmptyView(inflater.context, null, 1).also {
            it.title.visibility = View.GONE
            it.subtitle.visibility = View.GONE
            it.setStickerType(9)
            it.visibility = View.VISIBLE
            it.showProgress(false, false)
            it.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }

        // The holder exists but yields no fragment, so the same placeholder is used; contentView
        // stays null, so onPageSelected, onResume and onViewCreated do nothing.
        val fragment = holder.fragment() ?: return StickerEmptyView(inflater.context, null, 1).also {
            it.title.visibility = View.GONE
            it.subtitle.visibility = View.GONE
            it.setStickerType(9)
            it.visibility = View.VISIBLE
            it.showProgress(false, false)
            it.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        val contentView = ExploreContentView(inflater, fragment, this@ExploreViewFragment, inflater.context)
        val skinSupportable = SkinSupport {
            contentView.applySkin()
        }
        // The field keeps a reference to the callback passed to SkinHelper.
        skinCompatSupportable = skinSupportable
        val layoutInflater = LayoutInflater.from(contentView.context)
        SkinHelper.register(layoutInflater, skinSupportable)

        this.contentView = contentView
        contentView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        contentView.id = R.id.holder_root
        return contentView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Release comes before clearing the reference; until a new view is built, page selection
        // and resume are no-ops.
        contentView?.release()
        contentView = null
    }

    companion object

    override fun onResume() {
        super.onResume()
        val cv = contentView
        if (cv != null) {
            // Without a holder the index passed is -1.
            cv.updateIndex(serverSubscription?.value()?.index() ?: -1)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs after onCreateView, so contentView is set only when the real content was built.
        contentView?.onViewReady()
    }

    class ExploreContentView(
        inflater: LayoutInflater,
        fragment: BaseFragment?,
        private val owner: ExploreViewFragment,
        context: Context
    ) : ContentHolderView(fragment, context) {

        init {
            SkinHelper.register(inflater, this)
        }

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            // Leave room at the top as requested by the server holder
            val holder = owner.serverSubscription?.value()
            if (holder != null) {
                // Top padding is reapplied on every measure from the holder's current value, with
                // other sides zero; with no holder the previous padding is kept.
                setPadding(0, holder.topPadding(), 0, 0)
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
