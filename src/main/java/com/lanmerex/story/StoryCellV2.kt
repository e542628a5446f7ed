package com.lanmerex.story

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint
import android.text.TextUtils
import android.view.View
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessagesController
import org.telegram.messenger.R
import org.telegram.messenger.UserConfig
import org.telegram.messenger.UserObject
import org.telegram.ui.Stories.StoriesController
import org.telegram.ui.Stories.StoriesUtilities

/**
 * One peer in the drawer's story row: a circle with the peer's initial and its name under it. The
 * ring is coloured while the peer has unseen stories, grey once all are seen, dashed while a tap
 * waits for the story to load. The own cell (isSelf) is titled "My story".
 */
class StoryCellV2(context: Context) : View(context) {

    var storiesController: StoriesController? = null
        set(value) {
            field = value
            invalidate()
        }

    var dialogId: Long = 0
        set(value) {
            field = value
            invalidate()
        }

    /** The cell's index among the story entries (the adapter position less the post cell). */
    var position: Int = 0

    /** The pending wait for this cell's story file; a new tap elsewhere cancels it. */
    var cancellable: StoriesUtilities.EnsureStoryFileLoadedObject? = null

    val isSelf: Boolean
        get() = dialogId != 0L && dialogId == UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId()

    private val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xff5a9ee8.toInt() }
    private val initialPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xffffffff.toInt()
        textAlign = Paint.Align.CENTER
    }
    private val namePaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xff1d1e25.toInt() }

    /** The name shown under the circle. */
    fun getTitle(): String {
        if (isSelf) {
            return LocaleController.getString("MyStory", R.string.MyStory)
        }
        val user = MessagesController.getInstance(UserConfig.selectedAccount).getUser(dialogId)
        return if (user != null) UserObject.getFirstName(user) ?: "" else ""
    }

    fun hasUnread(): Boolean = storiesController?.hasUnreadStories(dialogId) == true

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(AndroidUtilities.dp(70f), AndroidUtilities.dp(82f))
    }

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val radius = AndroidUtilities.dp(25f).toFloat()
        val cy = AndroidUtilities.dp(6f) + radius
        ringPaint.strokeWidth = AndroidUtilities.dp(2f).toFloat()
        ringPaint.color = if (hasUnread()) 0xff3fbf5a.toInt() else 0xffc4c9cc.toInt()
        ringPaint.pathEffect = if (storiesController?.isLoading(dialogId) == true)
            android.graphics.DashPathEffect(floatArrayOf(AndroidUtilities.dp(4f).toFloat(), AndroidUtilities.dp(4f).toFloat()), 0f) else null
        canvas.drawCircle(cx, cy, radius + AndroidUtilities.dp(3f), ringPaint)
        canvas.drawCircle(cx, cy, radius, fillPaint)
        val title = getTitle()
        initialPaint.textSize = AndroidUtilities.dp(20f).toFloat()
        if (title.isNotEmpty()) {
            canvas.drawText(title.substring(0, 1).uppercase(), cx, cy + AndroidUtilities.dp(7f), initialPaint)
        }
        namePaint.textSize = AndroidUtilities.dp(12f).toFloat()
        val shown = TextUtils.ellipsize(title, namePaint, width.toFloat() - AndroidUtilities.dp(4f), TextUtils.TruncateAt.END).toString()
        canvas.drawText(shown, cx - namePaint.measureText(shown) / 2f, height - AndroidUtilities.dp(8f).toFloat(), namePaint)
    }
}
