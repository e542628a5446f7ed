/*
 * Listeners of the home bottom bar animations (HomeFragment.hideBar and showBar). The bar
 * container holds the tab layout and the chat action bar; each step animates the container's
 * height and switches which of the two is shown. A collapse step hides its view only when it ends
 * without being cancelled, so a hide overtaken by a show leaves the view in place.
 */
package com.lanmerex.main

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import kotlin.jvm.internal.Ref
import org.telegram.messenger.regular.databinding.LayoutFragmentHomeBinding

/** only_show mode: the container shrinks to 0 and is then gone. */
class HideTabAnimListener(private val binding: LayoutFragmentHomeBinding) : AnimatorListenerAdapter() {
    private var canceled = false

    override fun onAnimationCancel(animation: Animator) {
        canceled = true
    }

    override fun onAnimationEnd(animation: Animator) {
        if (!canceled) {
            binding.tabBarContainer.visibility = View.GONE
        }
    }
}

/**
 * First hide step: the action bar collapses to 0 and is then gone. canceled is set on cancel and
 * checkCanceled is read at the end; the caller passes the same flag for both.
 */
class HideTabFlagListener(
    private val canceled: Ref.BooleanRef,
    private val binding: LayoutFragmentHomeBinding,
    private val checkCanceled: Ref.BooleanRef,
) : AnimatorListenerAdapter() {
    override fun onAnimationCancel(animation: Animator) {
        canceled.element = true
    }

    override fun onAnimationEnd(animation: Animator) {
        if (!checkCanceled.element) {
            binding.tabBar.visibility = View.GONE
        }
    }
}

/** Second hide step: the container grows back with the tab layout shown instead of the action bar. */
class HideTabListener(private val binding: LayoutFragmentHomeBinding) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) {
        binding.tabBar.visibility = View.GONE
        binding.tablayout.visibility = View.VISIBLE
        binding.tabBarContainer.visibility = View.VISIBLE
    }
}

/** only_show mode: the container is shown before it grows to the bar height. */
class ShowTabAnimListener(private val binding: LayoutFragmentHomeBinding) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) {
        binding.tabBarContainer.visibility = View.VISIBLE
    }
}

/**
 * First show step: the tab layout collapses to 0 and is then gone; the flags work as in
 * HideTabFlagListener.
 */
class ShowTabFlagListener(
    private val canceled: Ref.BooleanRef,
    private val binding: LayoutFragmentHomeBinding,
    private val checkCanceled: Ref.BooleanRef,
) : AnimatorListenerAdapter() {
    override fun onAnimationCancel(animation: Animator) {
        canceled.element = true
    }

    override fun onAnimationEnd(animation: Animator) {
        if (!checkCanceled.element) {
            binding.tablayout.visibility = View.GONE
        }
    }
}

/** Second show step: the container grows with the action bar shown instead of the tab layout. */
class ShowTabListener(private val binding: LayoutFragmentHomeBinding) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) {
        binding.tablayout.visibility = View.GONE
        binding.tabBar.visibility = View.VISIBLE
        binding.tabBarContainer.visibility = View.VISIBLE
    }
}
