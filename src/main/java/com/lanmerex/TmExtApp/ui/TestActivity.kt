/*
 * Screen that inflates an icon-pair layout, calls showBottomSheet, then has Glide load two remote
 * images into the layout's two icons.
 */
package com.lanmerex.TmExtApp.ui

import android.os.Bundle
import app.base2.BaseTmExtActivity
import app.ui.binding.IconPairBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import kotlin.Unit

class TestActivity : BaseTmExtActivity() {

    override fun isTransparentStatusBarEnabled(): Boolean = true

    /**
     * Assigned in onCreate before setContentView; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: IconPairBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = IconPairBinding.inflate(layoutInflater)
        setContentView(binding.root)


        // The lambda given to showBottomSheet does nothing except return Unit.
        showBottomSheet {
            Unit
        }

        // Built once and applied to both requests, so both images decode with ARGB_8888
        // preference.
        val option = RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA).format(DecodeFormat.PREFER_ARGB_8888)
        Glide.with(this).asGif().apply(option).load(
            "https://n.sinaimg.cn/tech/transform/346/w179h167/20220119/090c-d3cbde60cd5d0eac46025e8c740c9e90.gif"
        ).into(binding.firstIcon)
        Glide.with(this).asGif().apply(option).load(
            "https://n.sinaimg.cn/tech/transform/346/w179h167/20220119/00e8-0b8837c3b5e8199e0cf61de42b589353.gif"
        ).into(binding.secondIcon)

    }
}
