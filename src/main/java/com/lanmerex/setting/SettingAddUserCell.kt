/*
 * Fixed-height list row that inflates the add-account layout into itself.
 */
package com.lanmerex.setting

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.lanmerex.common.AutoSizeEtx

import org.telegram.messenger.regular.databinding.LayoutAddUserCellBinding

class SettingAddUserCell(context:Context):FrameLayout(context){
    companion object{

    }
    private lateinit var layoutAddUserCellBinding: LayoutAddUserCellBinding
    init {
        init()
    }
    private fun init(){
        val layoutInflater = LayoutInflater.from(context)
        // Inflated with no parent and not attached, so the XML root's layout params are ignored
        // and the params built below decide its full width, height and vertical centring.
        layoutAddUserCellBinding = LayoutAddUserCellBinding.inflate(layoutInflater,null,false)
        val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, AutoSizeEtx.dp(56.0f), Gravity.CENTER_VERTICAL)
        addView(layoutAddUserCellBinding.root,layoutParams)
    }
}
