/*
 * Base fragment that pairs with a `BaseRepositoryV2` and shows a shared empty/loading view while
 * the repository loads. `onCreate` builds the repository from `createRepository` and registers the
 * fragment as its listener. The start and end callbacks then create the view on demand inside the
 * container from `getEmptyRoot`, and show or hide it depending on whether the repository holds
 * data. When either hook returns null, nothing on screen changes.
 */
package com.lanmerex.mydisk.pager.component

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.lanmerex.widget.LayoutHelper

import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.ui.Components.FlickerLoadingView
import org.telegram.ui.Components.StickerEmptyView

abstract class BasePagerFragmentAndroid<P : BaseRepositoryV2.Param, Re : BaseRepositoryV2<P>?>(
        bundle: Bundle? = null,
) : Fragment(), BaseRepositoryV2.LoadingListener {

    init {
        // The constructor's bundle becomes the fragment arguments, so with the default null the
        // arguments stay null.
        arguments = bundle
    }

    protected var repository: Re? = null
        private set(value) {
            field = value
        }
        get() = field

    protected var emptyView: StickerEmptyView? = null
        private set(value) {
            field = value
        }
        get() = field


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        repository = createRepository()?.apply {
            loadingListener = this@BasePagerFragmentAndroid
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops only the reference. The next view needs a fresh empty view, which
        // `checkCreateEmptyView` then builds in the new container.
        emptyView = null
    }

    override fun onStartLoading() {
        val empty = this.getEmptyRoot()
        val repository = repository
        if (empty != null && repository != null) {
            checkCreateEmptyView(empty)
            val emptyView = emptyView!!
            // While loading with no data, the view shows its progress. With data already present
            // it is hidden, so the existing content stays visible.
            if (repository.isEmpty) {
                emptyView.visibility = View.VISIBLE
                emptyView.showProgress(true)
            }else {
                emptyView.showProgress(false)
                emptyView.visibility = View.GONE
            }
        }
    }

    override fun onEndLoading(e: Throwable?) {
        val empty = this.getEmptyRoot()
        val repository = repository
        if (empty != null && repository != null) {
            checkCreateEmptyView(empty)
            val emptyView = emptyView!!
            // After loading, no data means the empty state without progress. Any error passed in
            // does not change what is shown.
            if (repository.isEmpty) {
                emptyView.visibility = View.VISIBLE
                emptyView.showProgress(false)
            }else {
                emptyView.showProgress(false)
                emptyView.visibility = View.GONE
            }
        }
    }


    protected open fun createRepository(): Re? = null

    protected open fun getEmptyRoot(): ViewGroup? = null

    protected open fun onLoadingCreate(flickerLoadingView: FlickerLoadingView) {
        flickerLoadingView.setViewType(3)
        flickerLoadingView.setRunAnim(false)
    }

    protected open fun onEmptyCreate(stickerEmptyView: StickerEmptyView) {
        stickerEmptyView.title.text = LocaleController.getString("SearchEmptyViewDownloads", R.string.SearchEmptyViewDownloads)
        stickerEmptyView.setStickerType(9)
        stickerEmptyView.showProgress(true, false)
    }

    protected open fun checkCreateEmptyView(parent: ViewGroup) {
        // Built once per view: the flicker placeholder is handed to the sticker view, and both are
        // added to fill the parent, placeholder first.
        if (emptyView == null) {
            val loadingView = FlickerLoadingView(parent.context).apply {
                onLoadingCreate(this)
            }
            val empty = StickerEmptyView(parent.context, loadingView, 1).apply {
                subtitle.visibility = View.GONE
                visibility = View.VISIBLE
                stickerView.imageReceiver.autoRepeatCount = 1
                onEmptyCreate(this)
            }
            parent.addView(loadingView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER))
            parent.addView(empty, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER))
            emptyView = empty

        }
    }

}
