/*
 * Size conversion as an extension: 0.5F.dpf2() is half a density-independent pixel in pixels,
 * through AutoSizeEtx.dpf2.
 */
package com.lanmerex.common

fun Float.dpf2(): Float = AutoSizeEtx.dpf2(this)
