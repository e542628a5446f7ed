package com.lanmerex.bean

/** An image as the app's backend describes it (a cover or avatar): its address. */
data class ImgSt(var url: String? = null)
