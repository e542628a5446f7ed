/*
 * Shows a slider for the app-wide message font size, from 12 to 30, with the current number drawn
 * at its right and a live message preview below. Dragging the slider maps its 0..1 progress to a
 * whole size and stores it in SharedConfig and the mainconfig preferences. It then rebuilds
 * message resources and lays out every preview cell again. Accessibility is routed from the whole
 * view to the slider's delegate, while the slider and preview are hidden from accessibility
 * themselves.
 */
package app.history

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Bundle
import android.text.TextPaint
import android.view.Gravity
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.FrameLayout
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.SharedConfig
import org.telegram.ui.ActionBar.INavigationLayout
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.Cells.ThemePreviewMessagesCell
import org.telegram.ui.Components.LayoutHelper
import org.telegram.ui.Components.SeekBarView
import org.telegram.ui.Components.SeekBarView.SeekBarViewDelegate

class FontSizeView(context: Context?, val parentLayout: INavigationLayout) : FrameLayout(context!!) {
    private val seekBar: SeekBarView
    private val textPaint: TextPaint
    private val previewCells: ThemePreviewMessagesCell
    private var lastWidth = 0

    private val minFontSize = 12
    private val maxFontSize = 30

    /**
     * Returns false and does nothing when the size is unchanged, so repeated drag events at the
     * same step cause no writes. commit writes synchronously.
     */
    private fun changeFontSize(size: Int): Boolean {
        if (size != SharedConfig.fontSize) {
            SharedConfig.fontSize = size
            SharedConfig.fontSizeIsDefault = false

            val preferences = ApplicationLoader.applicationContext.getSharedPreferences("mainconfig", Context.MODE_PRIVATE) ?: return false
            val editor = preferences.edit()
            editor.putInt("fons_size", SharedConfig.fontSize)
            editor.commit()

            // Resources are rebuilt first. Then each preview message drops its stored layout, so
            // requestLayout lays it out at the new size.
            Theme.createCommonMessageResources()
            for (cell in previewCells.getCells()) {
                cell.getMessageObject().resetLayout()
                cell.requestLayout()
            }
            return true
        }

        return false
    }

    override fun invalidate() {
        super.invalidate()
        previewCells.invalidate()
        seekBar.invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        textPaint.color = Theme.getColor(Theme.key_windowBackgroundWhiteValueText)
        // Draws only the number, placed 39dp in from the right edge, which matches the slider's
        // 39dp right margin.
        val str = "" + SharedConfig.fontSize
        canvas.drawText(str, (measuredWidth - AndroidUtilities.dp(39f)).toFloat(), AndroidUtilities.dp(28f).toFloat(), textPaint)
    }

    override fun onInitializeAccessibilityNodeInfo(info: AccessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(info)
        seekBar.seekBarAccessibilityDelegate.onInitializeAccessibilityNodeInfoInternal(this, info)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // Sets the slider position from the stored size only when the width changes. For example,
        // size 21 gives (21 - 12) / (30 - 12) = 0.5.
        if (lastWidth != width) {
            seekBar.setProgress((SharedConfig.fontSize - minFontSize).toFloat() / (maxFontSize - minFontSize).toFloat())
            lastWidth = width
        }
    }

    override fun performAccessibilityAction(action: Int, arguments: Bundle?): Boolean {
        return super.performAccessibilityAction(action, arguments) || seekBar.seekBarAccessibilityDelegate.performAccessibilityActionInternal(this, action, arguments)
    }

    init {
        setWillNotDraw(false)

        textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        textPaint.textSize = AndroidUtilities.dp(16f).toFloat()

        seekBar = SeekBarView(context)
        seekBar.setReportChanges(true)

        // Nineteen separators mark sizes 12 through 30, and getStepsCount gives the 18 gaps
        // between them.
        seekBar.setSeparatorsCount(maxFontSize - minFontSize + 1)
        seekBar.setDelegate(object : SeekBarViewDelegate {
            override fun onSeekBarDrag(fromUser: Boolean, progress: Float) {
                // Rounds to the nearest size. Progress 0.5 gives 12 + 18 * 0.5 = 21, and progress
                // 0.52 gives 21.36, which rounds to 21.
                val newSize = Math.round(minFontSize + (maxFontSize - minFontSize) * progress)
                changeFontSize(newSize)
            }

            override fun onSeekBarPressed(pressed: Boolean) {}

            override fun getStepsCount(): Int {
                return maxFontSize - minFontSize
            }

            override fun getContentDescription(): CharSequence {
                return Math.round(minFontSize.toFloat() + seekBar.progress * (maxFontSize - minFontSize)).toString() + ""
            }
        })

        // The slider is hidden from accessibility because this view exposes it through the
        // delegate in the overrides above.
        seekBar.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO

        addView(seekBar, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, 38f, Gravity.TOP or Gravity.LEFT, 5f, 5f, 39f, 0f))

        previewCells = ThemePreviewMessagesCell(context, parentLayout, 0)
        previewCells.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
        addView(previewCells, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT.toFloat(), Gravity.TOP or Gravity.LEFT, 16f, 57f, 16f, 0f))
    }
}
