/*
 * Spaces and separates rows of the settings list. getItemOffsets reads each holder's Int data and
 * adds top spacing: 12dp before the baseTypeNine row, 8dp before rows the model contains, and none
 * otherwise. onDrawOver draws a thin left-indented divider under each row except the last one of
 * its block. The divider color comes from the theme, set at construction and again whenever
 * applySkin runs.
 */
package com.lanmerex.setting

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View

import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView

import com.lanmerex.TmExApp.adapter.BaseViewHolder
import com.lanmerex.common.AutoSizeEtx

import skin.SkinApplicable
import inflation.LayoutInflation

import org.telegram.messenger.AndroidUtilities
import org.telegram.ui.ActionBar.Theme

class SettingItemDecoration(context: Context, private val fragment: LanmerexSettingFragment) :
    RecyclerView.ItemDecoration(), SkinApplicable {

    /**
     * Quarter-dp thickness; the divider rect runs from child.bottom minus this up to child.bottom.
     */
    private val dividerHeight = AutoSizeEtx.dp(0.25F)
    private val leftInset = AutoSizeEtx.dp(54f)
    private val dividerPaint = Paint()

    init {
        LayoutInflation.registerSkinnable(LayoutInflater.from(context), this)
        // Called once here so the paint has a color before the first draw.
        applySkin()
    }

    override fun applySkin() {
        dividerPaint.color = Theme.getColor(Theme.key_divider)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val check = parent.getChildViewHolder(view)
        var enableDecoration = false
        if (check is BaseViewHolder) {
            val data = check.data
            if (data is Int) {
                val types = ItemTreeModel.TYPES
                val masked = data and types.slotMask
                // Rows whose slot bits equal typeOne or rootIndex fall through and get no offset.
                if (masked != types.typeOne && masked != types.rootIndex) {
                    if (data == types.baseTypeNine) {
                        outRect.set(0, AutoSizeEtx.dp(12.0F), 0, 0)
                        enableDecoration = true
                    }
                    if (!enableDecoration) {
                        // Only checked when the row is not baseTypeNine, so that row keeps 12dp
                        // even if the model contains it.
                        if (LanmerexSettingFragment.itemTreeModelOf(fragment).containsId(data)) {
                            outRect.set(0, AutoSizeEtx.dp(8.0F), 0, 0)
                            enableDecoration = true
                        }
                    }
                    if (!enableDecoration) {
                        outRect.set(0, 0, 0, 0)
                    }
                }
            }

        }
        // Covers holders that are not BaseViewHolder, data that is not Int, and the skipped masked
        // types.
        if (!enableDecoration) {
            outRect.set(0, 0, 0, 0)
        }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        parent.children.forEach { child ->
            val verifyId = LanmerexSettingFragment.itemTreeModelOf(fragment).getNode(parent.getChildAdapterPosition(child))
            if (verifyId is Int) {
                val types = ItemTreeModel.TYPES
                // blockSize is the type of the id with its slot bits masked; for a block of size
                // 3, slots run 0 to 2 and slot 2 is skipped.
                val blockSize = types.typeOf(types.maskSlot(verifyId))
                // no divider below the last item of a block
                if (types.slotOf(verifyId) == (blockSize - 1)) {
                    return@forEach
                }

                // A shared temp rect avoids allocating per child while drawing.
                val rectTmp2 = AndroidUtilities.rectTmp2
                // The right edge is leftInset plus the full parent width, measured from the left.
                rectTmp2.set(
                    leftInset,
                    child.bottom - dividerHeight,
                    leftInset + parent.width,
                    child.bottom
                )
                c.drawRect(rectTmp2, dividerPaint)
            }
        }
    }
}
