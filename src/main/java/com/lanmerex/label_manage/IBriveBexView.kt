/*
 * Callbacks a label-management screen provides: its context, coroutine scope and label type, plus
 * showing labels, an empty state or loading, and closing itself.
 */
package com.lanmerex.label_manage

import app.labels.ChatActions as BundleType

import android.content.Context
import kotlinx.coroutines.CoroutineScope

interface IBriveBexView {

    fun getContext(): Context

    fun getViewScope(): CoroutineScope

    /**
     * 返回当前是什么标签类型
     *
     */
    fun getLabelType(): BundleType

    fun finishFragment()

    fun showNoLabel()
    fun showLabelList(labels: List<Bundle>)


    fun showLoading()
    fun hideLoading()
}
