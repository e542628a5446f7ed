package com.lanmerex.shield

import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.telegram.messenger.R

/** A shield plan's mask-word chip shows its word, and its delete button reaches the listener. */
@RunWith(RobolectricTestRunner::class)
class PlanWordTagViewTest {

    @Test
    fun chipShowsWordAndDeleteReachesListener() {
        val chip = PlanWordTagView(RuntimeEnvironment.getApplication())
        chip.setWord("casino")
        var deleted = 0
        chip.setDeleteOnClickListener { deleted++ }
        assertEquals("casino", chip.findViewById<TextView>(R.id.word_name)!!.text.toString())
        chip.findViewById<ImageView>(R.id.word_delete)!!.performClick()
        assertEquals(1, deleted)
        chip.setDeleteOnClickListener(null)
        chip.findViewById<ImageView>(R.id.word_delete)!!.performClick()
        assertEquals(1, deleted)
    }
}
