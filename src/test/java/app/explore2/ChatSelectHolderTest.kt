package app.explore2

import android.view.View
import android.widget.FrameLayout
import com.lanmerex.explore.bean.ChatSelect
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.telegram.tgnet.TLRPC

/**
 * A row of the feed's group picker: a chat shows its title, "@username", the mute mark the list
 * asks for and its check; a tap goes to the list. A reused row bound to an entry without a chat
 * keeps nothing of the earlier chat, not even its tap.
 */
@RunWith(RobolectricTestRunner::class)
class ChatSelectHolderTest {

    @Test
    fun bindsAChatAndClearsForAnEntryWithoutOne() {
        var tapped: ChatSelect? = null
        val holder = ChatSelectHolder(FrameLayout(RuntimeEnvironment.getApplication()))
        holder.mDomainContext = object : ChatSelectHolder.Listener {
            override fun onSelectClick(data: ChatSelect) {
                tapped = data
            }

            override fun isMuted(data: ChatSelect) = data.id == 7L
        }
        val chat = TLRPC.TL_channel().apply { id = 7L; title = "Film night"; username = "filmnight" }
        val entry = ChatSelect(7L, chat, select = true)

        holder.onBindData(entry)
        assertEquals("Film night", holder.binding.tvTitle.text.toString())
        assertEquals("@filmnight", holder.binding.tvUsername.text.toString())
        assertEquals(View.VISIBLE, holder.binding.ivMute.visibility)
        assertTrue(holder.binding.selectBox.isChecked)
        holder.binding.root.performClick()
        assertSame(entry, tapped)

        holder.onBindData(ChatSelect(8L, null))
        assertEquals("", holder.binding.tvTitle.text.toString())
        assertEquals("", holder.binding.tvUsername.text.toString())
        assertEquals(View.GONE, holder.binding.ivMute.visibility)
        assertFalse(holder.binding.selectBox.isChecked)
        assertFalse(holder.binding.root.hasOnClickListeners())
    }
}
