/*
 * Builds a fixed-height list row holding a StickerEmptyView that shows only the FilterEmptyTips
 * title, with its subtitle hidden and its progress off. The view is assigned an id during
 * construction and then looked up again to populate emptyView, and getters expose both it and the
 * row.
 */
package app.download.ui2

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import com.lanmerex.common.AutoSizeEtx
import org.telegram.group.R
import org.telegram.messenger.LocaleController
import org.telegram.ui.Components.LayoutHelper
import org.telegram.ui.Components.StickerEmptyView
import skin.widget.SkinSupportable

/**
 * 参考 [StickerEmptyView]
 **/
class StickerEmptyViewHolder(parent: ViewGroup) : BaseViewHolder(
    FrameLayout(parent.context).apply {
        /**
         * The row is 250 dp tall after AutoSizeEtx scaling and fills the parent's width; the empty
         * view fills the row and is centered.
         */
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            AutoSizeEtx.dp(250f)
        )

        addView(
            StickerEmptyView(parent.context,null,1).apply {
                title.text = LocaleController.getString("FilterEmptyTips",R.string.FilterEmptyTips)
                // The id assigned here is what the emptyView field finds later, so the two must
                // stay identical.
                id = R.id.only_show
                subtitle.visibility=View.GONE
                setStickerType(9)
                visibility= View.VISIBLE
                showProgress(false)
            },
            LayoutHelper.createFrame(-1,-1,Gravity.CENTER)
        )
    }
) {
    // Holds whatever setCallback supplies; it may be null.
    private var callback: SkinSupportable? = null
    private val emptyView: StickerEmptyView = itemView.findViewById(R.id.only_show)!!

     fun getItemView(): View {
        return itemView
    }

    fun getEmptyView(): StickerEmptyView {
        return emptyView
    }


    fun setCallback(callback: SkinSupportable?) {
        this.callback = callback
    }

}
