/*
 * Empty state shown when the video filter leaves nothing to display. It adds a one-line title and
 * a row with two buttons to StickerEmptyView's layout. A skin listener registered at construction
 * re-applies the skin to the title and both buttons. Turning progress off hides the title and the
 * button row, and the buttons either reset the fragment's filter or open its filter dialog.
 */
package com.lanmerex.video

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.Space
import app.ui2.LayoutParamsFactory as LayoutUtil
import com.lanmerex.common.AutoSizeEtx
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.ui.Components.FlickerLoadingView
import org.telegram.ui.Components.StickerEmptyView
import app.ui2.SkinHelper as SkinObserver
import skin.widget.SkinSupportable as SkinChangeListener
import skin.widget.OptionTextView as SkinTextView

class FeedEmptyView(context: Context, loadingView: FlickerLoadingView, fragment: VideoTgFragment) :
    StickerEmptyView(context, loadingView, 1) {
    private val titleView: SkinTextView
    private val buttonRow: LinearLayout
    private val resetButton: SkinTextView
    private val clearButton: SkinTextView
    private val skinRefresher: SkinChangeListener

    init {
        titleView = SkinTextView(context)
        buttonRow = LinearLayout(context)
        clearButton = SkinTextView(context)
        resetButton = SkinTextView(context)
        // Passed to SkinObserver at the end of init so later skin changes reach these text views.
        skinRefresher = SkinChangeListener { applySkinToViews(this) }
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dpf2(16.0F))
        titleView.setMaxLines(1)
        titleView.setEllipsize(TextUtils.TruncateAt.END)
        titleView.setTextColorRes(R.color.chats_unreadCounter)
        titleView.text = LocaleController.getString("VideoFilterEmpty", R.string.VideoFilterEmpty)
        // The title and the button row go below the base view's content, 8 and 18 apart.
        linearLayout.addView(titleView, LayoutUtil.createLinearWithMargins(-2, -2, Gravity.CENTER, 0, 8, 0, 0))
        linearLayout.addView(buttonRow, LayoutUtil.createLinearWithMargins(-2, -2, Gravity.CENTER, 0, 18, 0, 0))
        val padding = AutoSizeEtx.dp(8.0F)
        clearButton.setMaxLines(1)
        clearButton.setEllipsize(TextUtils.TruncateAt.MIDDLE)
        clearButton.text = LocaleController.getString("VideoFilterEmptyClear", R.string.VideoFilterEmptyClear)
        clearButton.setTextColorRes(R.color.chats_unreadCounter)
        clearButton.setGravity(Gravity.CENTER)
        clearButton.setBackgroundResource(R.drawable.bg_video_empty_btn)
        clearButton.setOnClickListener { view -> onClearClick(fragment, view) }
        clearButton.setMinimumWidth(AutoSizeEtx.dp(96.0F))
        // Horizontal padding is twice the vertical 8dp padding; each button is at least 96dp wide.
        clearButton.setPadding(padding * 2, padding, padding * 2, padding)
        buttonRow.addView(clearButton, LayoutUtil.createLinear(-2, -2))
        val spacer = Space(context)
        // An 8-wide Space separates the two buttons.
        buttonRow.addView(spacer, LayoutUtil.createLinear(8, 0))
        resetButton.setMaxLines(1)
        resetButton.setEllipsize(TextUtils.TruncateAt.MIDDLE)
        resetButton.text = LocaleController.getString("VideoFilterEmptyRe", R.string.VideoFilterEmptyRe)
        resetButton.setMinimumWidth(AutoSizeEtx.dp(96.0F))
        resetButton.setOnClickListener { view -> onRefreshClick(fragment, view) }
        resetButton.setTextColorRes(R.color.chats_unreadCounter)
        resetButton.setGravity(Gravity.CENTER)
        resetButton.setBackgroundResource(R.drawable.bg_video_empty_btn)
        resetButton.setPadding(padding * 2, padding, padding * 2, padding)
        resetButton.setOnClickListener { view -> onRetryClick(fragment, view) }
        buttonRow.addView(resetButton, LayoutUtil.createLinear(-2, -2))
        SkinObserver.register(LayoutInflater.from(context), skinRefresher)
    }

    fun hideViews() {
        titleView.setVisibility(GONE)
        buttonRow.setVisibility(GONE)
    }

    /**
     * Hiding progress also hides the title and buttons before the base class updates.
     */
    override fun showProgress(show: Boolean, animated: Boolean) {
        if (!show) {
            hideViews()
        }
        super.showProgress(show, animated)
    }

    companion object {
        fun applySkinToViews(validator: FeedEmptyView) {
            validator.titleView.applySkin()
            validator.clearButton.applySkin()
            validator.resetButton.applySkin()
        }

        fun onRefreshClick(fragment: VideoTgFragment, view: View) {
            // Selects filter option 0 on the fragment's entryKey.
            fragment.entryKey.resetFilter(0)
        }

        fun onClearClick(fragment: VideoTgFragment, view: View) {
            fragment.entryKey.resetFilter(0)
        }

        fun onRetryClick(fragment: VideoTgFragment, view: View) {
            // Opens the fragment's filter dialog, which pauses the current video while it is
            // shown.
            fragment.showFilterDialog()
        }
    }
}
