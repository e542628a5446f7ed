package app.sleeptimer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.telegram.messenger.MediaController
import org.telegram.messenger.MessageObject
import org.telegram.tgnet.TLRPC
import java.nio.file.Files
import java.util.concurrent.TimeUnit

/** The sleep timer pauses the playing song when its minutes are up, and a stopped timer pauses nothing. */
@RunWith(RobolectricTestRunner::class)
class SleepTimerTest {

    @get:Rule
    val folder = TemporaryFolder()

    @After
    fun stop() {
        SleepTimer.reset()
        MediaController.getInstance().cleanupPlayer(false, true)
    }

    private fun song(id: Int, durationMs: Int): MessageObject {
        val file = folder.newFile("song$id.mp3")
        Files.write(file.toPath(), byteArrayOf(1, 2, 3))
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.absolutePath), ShadowMediaPlayer.MediaInfo(durationMs, 0))
        val message = TLRPC.TL_message().apply {
            this.id = id
            peer_id = TLRPC.TL_peerUser().apply { user_id = 1002 }
            dialog_id = 1002
            media = TLRPC.TL_messageMediaDocument().apply {
                document = TLRPC.TL_document().apply { mime_type = "audio/mpeg"; file_name = "song$id.mp3" }
            }
            attachPath = file.absolutePath
        }
        return MessageObject(0, message, false)
    }

    @Test
    fun musicPausesWhenTheMinutesAreUp() {
        val controller = MediaController.getInstance()
        val song = song(31, 60 * 60 * 1000)
        assertTrue(song.isMusic)
        assertTrue(controller.playMessage(song))

        SleepTimer.start2(1, false)
        assertTrue(SleepTimer.isRunning())
        assertEquals(1, SleepTimer.getConfig().minutes)
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS)
        assertFalse(controller.isMessagePaused())
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS)
        assertTrue(controller.isMessagePaused())

        // A timer stopped before its end leaves the music playing.
        assertTrue(controller.playMessage(song))
        SleepTimer.start2(1, false)
        SleepTimer.stop()
        assertFalse(SleepTimer.isRunning())
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS)
        assertFalse(controller.isMessagePaused())
    }
}
