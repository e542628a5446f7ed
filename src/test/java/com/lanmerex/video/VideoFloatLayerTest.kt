package com.lanmerex.video

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.telegram.messenger.MessagesController

/**
 * The feed's membership limit: a free account may finish FREE_VIDEOS_PER_DAY videos a day; the
 * next finished one raises the limit panel and blocks loading (the store answers unpaid).
 */
@RunWith(RobolectricTestRunner::class)
class VideoFloatLayerTest {

    @Test
    fun freeDayRunsOutAndBlocksTheFeed() {
        MessagesController.getGlobalMainSettings().edit().clear().commit()
        val layer = VideoFloatLayer(RuntimeEnvironment.getApplication())
        repeat(VideoFloatLayer.FREE_VIDEOS_PER_DAY - 1) { layer.onPlayFinished() }
        assertFalse(layer.isLimitShowing())
        assertFalse(VideoFloatLayer.isBlocked())

        layer.onPlayFinished()
        assertTrue(layer.isLimitShowing())
        assertTrue(VideoFloatLayer.isBlocked())

        // a new layer (the page made again) starts with the limit already up
        assertTrue(VideoFloatLayer(RuntimeEnvironment.getApplication()).isLimitShowing())
        MessagesController.getGlobalMainSettings().edit().clear().commit()
    }
}
