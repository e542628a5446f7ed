package com.lanmerex.main

import android.animation.ValueAnimator
import android.view.LayoutInflater
import android.view.View
import kotlin.jvm.internal.Ref
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.telegram.messenger.regular.databinding.LayoutFragmentHomeBinding

@RunWith(RobolectricTestRunner::class)
class TabBarAnimListenersTest {

    /**
     * The home layout inflates into its binding with the action bar hidden. A collapse that is
     * cancelled (Android still calls onAnimationEnd) leaves the action bar shown; one that ends
     * hides it, and the next step brings the tab layout back.
     */
    @Test
    fun cancelledCollapseKeepsTheBar() {
        val app = RuntimeEnvironment.getApplication()
        val binding = LayoutFragmentHomeBinding.inflate(LayoutInflater.from(app), null, false)
        assertEquals(View.GONE, binding.tabBar.visibility)
        val anim = ValueAnimator.ofInt(0, 1)

        ShowTabListener(binding).onAnimationStart(anim)
        assertEquals(View.VISIBLE, binding.tabBar.visibility)
        assertEquals(View.GONE, binding.tablayout.visibility)

        val canceled = Ref.BooleanRef()
        val overtaken = HideTabFlagListener(canceled, binding, canceled)
        overtaken.onAnimationCancel(anim)
        overtaken.onAnimationEnd(anim)
        assertEquals(View.VISIBLE, binding.tabBar.visibility)

        val fresh = Ref.BooleanRef()
        HideTabFlagListener(fresh, binding, fresh).onAnimationEnd(anim)
        assertEquals(View.GONE, binding.tabBar.visibility)
        HideTabListener(binding).onAnimationStart(anim)
        assertEquals(View.VISIBLE, binding.tablayout.visibility)
    }
}
