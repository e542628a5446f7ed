/*
 * Builds a horizontal row with an icon, a name, an optional description and an optional right
 * arrow, all filled in through setItem. Both constructors inflate the layout straight into this
 * view.
 */
package com.lanmerex.view

import android.content.Context
import android.graphics.ColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.annotation.DrawableRes
import org.telegram.messenger.databinding.ViewIconDescriptionItemBinding
import skin.widget.BaseLinearLayout

class IconDescriptionItemView : BaseLinearLayout {
    val binding: ViewIconDescriptionItemBinding
    constructor(context: Context):super(context){
        binding = ViewIconDescriptionItemBinding.inflate(LayoutInflater.from(context), this)
        orientation = HORIZONTAL
    }

    constructor(context: Context, attr: AttributeSet?):super(context, attr){
        binding = ViewIconDescriptionItemBinding.inflate(LayoutInflater.from(context), this)
        orientation = HORIZONTAL
    }

    /**
     * [name] 名称
     * [des] 描述
     * [icon] 图标
     * [arrowRight] 右侧箭头
     */
    fun setItem(name: CharSequence?, des: CharSequence?, @DrawableRes icon: Int, arrowRight: Boolean){
        // The icon and name are always overwritten; a null or empty description is hidden rather
        // than cleared.
        binding.itemIcon.setImageResource(icon)
        binding.itemName.text = name
        if (des.isNullOrEmpty()){
            binding.itemDes.visibility = GONE
        } else {
            binding.itemDes.text = des
            binding.itemDes.visibility = VISIBLE
            // A shown description always has its compound drawables removed, so none linger on it.
            binding.itemDes.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        // The arrow flag only controls visibility; setArrowRight and setArrowRightColorFilter
        // change its image and tint separately.
        binding.itemArrowRight.visibility = if (arrowRight) VISIBLE else GONE
    }

    fun setArrowRight(@DrawableRes iconResId: Int){
        binding.itemArrowRight.setImageResource(iconResId)
    }
    fun setArrowRightColorFilter(colorFilter: ColorFilter){
        binding.itemArrowRight.colorFilter = colorFilter
    }
}
