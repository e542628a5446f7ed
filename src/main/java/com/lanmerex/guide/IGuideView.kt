/*
 * The account and text callback GuidePresenter needs.
 */
package com.lanmerex.guide

interface IGuideView {
    val currentAccount: Int
    fun updateSwitchLanguageTextView(value: String)
}
