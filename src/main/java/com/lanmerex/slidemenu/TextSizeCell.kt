/*
 * A settings row that lets the user choose the message font size, from 12 to 30, with a seek bar,
 * draws the chosen number at the right and shows sample messages below. Dragging the bar maps its
 * progress to a whole size. The size is stored in SharedConfig and the "mainconfig" preferences,
 * shared message resources are rebuilt, and each preview message is laid out again. The bar's
 * position is re-read from SharedConfig.fontSize when the width changes. Accessibility is served
 * by this view through the bar's delegate, while the bar and preview are hidden from it.
 */
package com.lanmerex.slidemenu

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.text.TextPaint
import android.view.Gravity
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.FrameLayout

import kotlin.math.roundToInt

import org.telegram.messenger.AndroidUtilities.dp
import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.SharedConfig
import org.telegram.ui.ActionBar.INavigationLayout
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.Cells.ThemePreviewMessagesCell
import org.telegram.ui.Components.LayoutHelper
import org.telegram.ui.Components.SeekBarView

class TextSizeCell(context: Context, val parentLayout: INavigationLayout) : FrameLayout(context) {

    /**
     * Draws the current size number in onDraw.
     */
    private val textPaint: TextPaint
    private val sizeBar: SeekBarView
    private val messagesCell: ThemePreviewMessagesCell
    /**
     * Starts at 0, so the first measure always sets the bar's progress.
     */
    private var lastWidth = 0

    /**
     * Inclusive range: 19 separators and 18 steps.
     */
    private val startFontSize = 12
    private val endFontSize = 30

    init {
        setWillNotDraw(false)
        textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        textPaint.textSize = dp(16f).toFloat()

        sizeBar = SeekBarView(context)
        sizeBar.setReportChanges(true)
        sizeBar.setSeparatorsCount(endFontSize - startFontSize + 1)
        sizeBar.setDelegate(object : SeekBarView.SeekBarViewDelegate {
            override fun onSeekBarDrag(stop: Boolean, progress: Float) {
                // Progress 0..1 maps linearly to a size; e.g. 0.5 gives 12 + 18 * 0.5 = 21, and
                // 0.25 gives 16.5, which roundToInt makes 17.
                setFontSize((startFontSize + (endFontSize - startFontSize) * progress).roundToInt())
            }

            override fun getContentDescription(): CharSequence = (startFontSize + (endFontSize - startFontSize) * sizeBar.getProgress()).roundToInt().toString()

            override fun getStepsCount(): Int {
                return endFontSize - startFontSize
            }

            override fun onSeekBarPressed(pressed: Boolean) {
            }
        })
        // The bar is hidden from accessibility services; the cell exposes its actions through the
        // overrides below instead.
        sizeBar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO)
        addView(
            sizeBar, LayoutHelper.createFrame(
                -1,
                38f,
                Gravity.TOP or Gravity.LEFT,
                5f,
                5f,
                39f,
                0f
            )
        )

        messagesCell = ThemePreviewMessagesCell(context, parentLayout, 0)

        if (Build.VERSION.SDK_INT >= 19) {
            messagesCell.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS)
        }
        addView(
            messagesCell, LayoutHelper.createFrame(
                -1,
                -2f,
                Gravity.TOP or Gravity.LEFT,
                16f,
                57f,
                16f,
                0f
            )
        )
    }

    override fun onDraw(canvas: Canvas) {
        textPaint.setColor(Theme.getColor(Theme.key_windowBackgroundWhiteValueText))
        // The number sits 39dp from the right edge, the same space the bar leaves with its right
        // margin.
        canvas.drawText("" + SharedConfig.fontSize, (measuredWidth - dp(39f)).toFloat(), dp(28f).toFloat(), textPaint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        // Progress is synced only on a width change; e.g. size 16 gives (16 - 12) / 18 ≈ 0.22.
        if (lastWidth != width) {
            sizeBar.setProgress((SharedConfig.fontSize - startFontSize).toFloat() / (endFontSize - startFontSize).toFloat())
            lastWidth = width
        }
    }

    /**
     * Redraws the children too, so the preview and bar follow a theme or size change.
     */
    override fun invalidate() {
        super.invalidate()
        messagesCell.invalidate()
        sizeBar.invalidate()
    }

    override fun onInitializeAccessibilityNodeInfo(info: AccessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(info)
        sizeBar.getSeekBarAccessibilityDelegate().onInitializeAccessibilityNodeInfoInternal(this, info)
    }

    override fun performAccessibilityAction(action: Int, arguments: Bundle?): Boolean {
        // The bar's delegate handles the action only when the default handling does not.
        return super.performAccessibilityAction(action, arguments) || sizeBar.getSeekBarAccessibilityDelegate().performAccessibilityActionInternal(this, action, arguments)
    }

    /**
     * Returns false when the size is unchanged or the preferences are null; the in-memory values
     * are set before the preferences are read.
     */
    private fun setFontSize(fontSize: Int): Boolean {
        if (fontSize != SharedConfig.fontSize) {
            SharedConfig.fontSize = fontSize
            SharedConfig.fontSizeIsDefault = false

            val mainPreferences: SharedPreferences? = ApplicationLoader.applicationContext.getSharedPreferences("mainconfig", Activity.MODE_PRIVATE)
            if (mainPreferences == null) {
                return false
            }
            val editor: SharedPreferences.Editor = mainPreferences.edit()
            editor.putInt("fons_size", SharedConfig.fontSize)
            editor.commit()
            // Message resources are recreated before relayout, so the preview measures with the
            // new size.
            Theme.createCommonMessageResources()
            val count = messagesCell.cells.size
            for (a in 0 until count) {
                val cell = messagesCell.cells[a]
                // Each preview message's cached layout is reset before requestLayout, so it is
                // rebuilt at the new size.
                cell.messageObject.resetLayout()
                cell.requestLayout()
            }
            return true
        }
        return false
    }
}
