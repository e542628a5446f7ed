/*
 * Builds a read-only detail screen for one chat message. createView reads the message set
 * beforehand and adds one labelled row per available fact to a vertical list inside a scroll view:
 * text, id, chat, sender, dates, file path, size, data center and forward origin. Each row's click
 * handler copies the row's displayed value to the clipboard through copyToClipboard, which
 * confirms with a bulletin. If building any row throws, every row is discarded and the exception
 * is recorded. The screen then shows a touch-blocking empty view instead of a partial list. Rows
 * are built only in createView, so the message must be assigned before that runs.
 */
package com.lanmerex.messages

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import datacenter.DatacenterHelper
import app.ui2.SkinHelper
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.ChatObject
import org.telegram.messenger.ContactsController
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessageObject
import org.telegram.messenger.R
import org.telegram.messenger.UserObject
import org.telegram.tgnet.TLRPC
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.ActionBar.ThemeDescription
import org.telegram.ui.Components.BulletinFactory
import org.telegram.ui.Components.LayoutHelper
import org.telegram.ui.Components.StickerEmptyView
import ui.row.StatRowView

class MessageDetailFragment @JvmOverloads constructor(arguments: Bundle? = null) : BaseFragment(arguments) {
    @JvmField
    var message: MessageObject? = null

    /**
     * Adds a back arrow and the screen title. In the menu callback, id -1 closes the fragment and
     * every other id is ignored.
     */
    override fun createActionBar(context: Context): ActionBar {
        val actionBar = super.createActionBar(context)
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setTitle(LocaleController.getString(R.string.MessageDetail))
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                if (id == -1) {
                    finishFragment()
                }
            }
        })
        return actionBar
    }

    /**
     * Every row is built the same way: create a StatRowView, inflate its layout with SkinHelper,
     * set its title and value, attach a copy listener, and append it to contentView. The order of
     * the checks below is therefore the on-screen order of the rows. The root FrameLayout finally
     * receives either the scroll view or the empty view, never both.
     */
    override fun createView(context: Context): View {
        val fragmentView = FrameLayout(context)
        fragmentView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))

        val scrollView = ScrollView(context)
        val contentView = LinearLayout(context)

        // Disables the overscroll effect at both ends of the list.
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER)

        contentView.setOrientation(LinearLayout.VERTICAL)
        scrollView.addView(contentView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT.toFloat()))
        // The mutable field is copied into locals so the null checks below smart-cast and cannot
        // change between check and use.
        val messageObject = message
        val `object` = messageObject?.messageOwner
        if (messageObject != null && `object` != null) {
            // Any throwable while building rows is caught below. The catch clears the list, so a
            // failure never leaves a half-filled screen.
            try {
                val inflater = LayoutInflater.from(context)
                val messageStr = messageObject.messageText
                // The message row appears only when there is text. Display is limited to one
                // ellipsized line, but setText receives the whole string, and the copy handler
                // reads that stored text, not the visible truncation.
                if (!TextUtils.isEmpty(messageStr)) {
                    val row = StatRowView(context)
                    SkinHelper.inflateInto(inflater, row)
                    row.titleView.setText(LocaleController.getString(R.string.MessageDetailMessage))
                    row.valueView.setMaxLines(1)
                    row.valueView.setEllipsize(TextUtils.TruncateAt.END)
                    row.valueView.setText(messageStr.toString())
                    row.setOnClickListener(View.OnClickListener { v: View -> copyMessageText(row, v) })
                    contentView.addView(row, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT.toFloat()))
                }
                val messageId = messageObject.getId()
                // Negative ids are skipped, while zero and positive ids get a row.
                if (messageId >= 0) {
                    val row = StatRowView(context)
                    SkinHelper.inflateInto(inflater, row)
                    row.titleView.setText(LocaleController.getString(R.string.MessageDetailId))
                    row.valueView.setText(messageId.toString())
                    row.setOnClickListener(View.OnClickListener { v: View -> copyMessageId(row, v) })
                    contentView.addView(row, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT.toFloat()))
                }
                // A chat id of 0 adds no chat row. The row also depends on getChat returning a
                // chat; a null result silently omits it.
                if (messageObject.getChatId() != 0L) {
                    val chat = getMessagesController().getChat(messageObject.getChatId())
                    if (chat != null) {
                        val row = StatRowView(context)
                        SkinHelper.inflateInto(inflater, row)
                        // The title reads channel for a broadcast channel that is not a megagroup,
                        // and group for everything else.
                        row.titleView.setText(if (ChatObject.isChannelAndNotMegaGroup(chat)) LocaleController.getString(R.string.MessageDetailChannel) else LocaleController.getString(R.string.MessageDetailGroup))
                        // Value lines are joined with newlines, and a separator is added only when
                        // something precedes it. Example: title "News", username "news" and id 123
                        // give "News\n@news\n123"; with neither title nor username the value is
                        // just "123".
                        val builder = StringBuilder()
                        val title = chat.title
                        if (!TextUtils.isEmpty(title)) {
                            builder.append(title)
                        }
                        val publicUsername = ChatObject.getPublicUsername(chat)
                        if (!TextUtils.isEmpty(publicUsername)) {
                            if (builder.length > 0) {
                                builder.append('\n')
                            }
                            builder.append("@$publicUsername")
                        }
                        if (builder.length > 0) {
                            builder.append('\n')
                        }
                        builder.append(chat.id)
                        row.valueView.setText(builder)
                        row.setOnClickListener(View.OnClickListener { v: View -> copyChatInfo(row, v) })
                        contentView.addView(row, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT.toFloat()))
                    }
                }
                // The sign of the sender id picks the peer type. A negative id is a chat looked up
                // by its negated value, a positive id is a user, and 0 adds no sender row.
                val fromId = messageObject.getSenderId()
                if (fromId < 0) {
                    val row = StatRowView(context)
                    SkinHelper.inflateInto(inflater, row)
                    row.titleView.setText(LocaleController.getString(R.string.MessageDetailFrom))
                    val builder = StringBuilder()
                    // Example: fromId -1001 calls getChat(1001) and ends the value with "1001".
                    // Unlike the chat row above, this row is still added when the chat is not
                    // found, showing only that positive id.
                    val chat = getMessagesController().getChat(-fromId)
                    if (chat != null) {
                        val title = chat.title
                        if (title.isNotEmpty()) {
                            builder.append(title)
                        }
                        val publicUsername = ChatObject.getPublicUsername(chat)
                        if (!TextUtils.isEmpty(publicUsername)) {
                            if (builder.length > 0) {
                                builder.append('\n')
                            }
                            builder.append("@$publicUsername")
                        }
                    }
                    if (builder.length > 0) {
                        builder.append('\n')
                    }
                    builder.append(-fromId)
                    row.valueView.setText(builder)
                    row.setOnClickListener(View.OnClickListener { v: View -> copyChannelSender(row, v) })
                    contentView.addView(row, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT.toFloat()))
                } else if (fromId > 0) {
                    val row = StatRowView(context)
                    SkinHelper.inflateInto(inflater, row)
                    row.titleView.setText(LocaleController.getString(R.string.MessageDetailFrom))
                    val builder = StringBuilder()
                    // If getUser returns null, the row still appears with only the numeric user
                    // id. Otherwise the formatted name and @username come first, each on its own
                    // line.
                    val user = getMessagesController().getUser(fromId)
                    if (user != null) {
                        val name = ContactsController.formatName(user)
                        if (name.isNotEmpty()) {
                            builder.append(name)
                        }
                        val publicUsername = UserObject.getPublicUsername(user)
                        if (!TextUtils.isEmpty(publicUsername)) {
                            if (builder.length > 0) {
                                builder.append('\n')
                            }
                            builder.append("@$publicUsername")
                        }
                    }
                    if (builder.length > 0) {
                        builder.append('\n')
                    }
                    builder.append(fromId)
                    row.valueView.setText(builder)
                    row.setOnClickListener(View.OnClickListener { v: View -> copyUserSender(row, v) })
                    contentView.addView(row, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT.toFloat()))
                }
                // The date passes through formatMessageDetailDate. A negative value skips the row,
                // while 0 still produces one.
                if (`object`.date >= 0) {
                    val row = StatRowView(context)
                    SkinHelper.inflateInto(inflater, row)
                    row.titleView.setText(LocaleController.getString(R.string.MessageDetailDate))
                    row.valueView.setText(LocaleController.formatMessageDetailDate(`object`.date))
                    row.setOnClickListener(View.OnClickListener { v: View -> copyMessageDate(row, v) })
                    contentView.addView(row, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT.toFloat()))
                }
                // The edit row requires both the edited flag and a non-negative edit_date. An
                // edit_date on a message not marked as edited is ignored.
                if (messageObject.isEdited && `object`.edit_date >= 0) {
                    val row = StatRowView(context)
                    SkinHelper.inflateInto(inflater, row)
                    row.titleView.setText(LocaleController.getString(R.string.MessageDetailEdited))
                    row.valueView.setText(LocaleController.formatMessageDetailDate(`object`.edit_date))
                    row.setOnClickListener(View.OnClickListener { v: View -> copyEditDate(row, v) })
                    contentView.addView(row, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT.toFloat()))
                }
                // Document messages get path, size and document-DC rows. Any other message goes to
                // the else branch, which looks for a photo's DC instead.
                val document = messageObject.getDocumentFast()
                if (document != null) {
                    // The path row appears only when getPathToMessage returns a file. The size row
                    // below is added either way.
                    val file = getFileLoader().getPathToMessage(`object`)
                    if (file != null) {
                        val row = StatRowView(context)
                        SkinHelper.inflateInto(inflater, row)
                        row.titleView.setText(LocaleController.getString(R.string.MessageDetailFile))
                        row.valueView.setText(file.getAbsolutePath())
                        row.setOnClickListener(View.OnClickListener { v: View -> copyFilePath(row, v) })
                        contentView.addView(row, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT.toFloat()))
                    }
                    val row = StatRowView(context)
                    SkinHelper.inflateInto(inflater, row)
                    row.titleView.setText(LocaleController.getString(R.string.MessageDetailSize))
                    val builder = StringBuilder()
                    builder.append(AndroidUtilities.formatFileSize(document.size))
                    // Only the first attribute is read, for its w and h. Example: a document whose
                    // first attribute has w=1280 and h=720 shows the formatted size, then "W:1280
                    // H:720" on a second line. With no attributes, only the size is shown.
                    val firstOrNull = document.attributes.firstOrNull()
                    if (firstOrNull != null) {
                        if (builder.length > 0) {
                            builder.append('\n')
                        }
                        builder.append("W:" + firstOrNull.w + " H:" + firstOrNull.h)
                    }
                    row.valueView.setText(builder)
                    row.setOnClickListener(View.OnClickListener { v: View -> copyFileSize(row, v) })
                    contentView.addView(row, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT.toFloat()))
                    // The DC row needs a non-null, non-empty location from DatacenterHelper. For
                    // dc_id 2 the value is "DC2 " followed by the returned location.
                    val dcLocation = DatacenterHelper.getDatacenterLocation(document.dc_id)
                    if (!dcLocation.isNullOrEmpty()) {
                        val dcRow = StatRowView(context)
                        SkinHelper.inflateInto(inflater, dcRow)
                        dcRow.titleView.setText(LocaleController.getString(R.string.MessageDetailDC))
                        dcRow.valueView.setText("DC" + document.dc_id + " " + dcLocation)
                        dcRow.setOnClickListener(View.OnClickListener { v: View -> copyDocumentDc(dcRow, v) })
                        contentView.addView(dcRow, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT.toFloat()))
                    }
                } else {
                    // Without a document, the DC comes from the media photo, or failing that from
                    // the webpage's photo. dcId stays 0 when neither exists. Whether a row then
                    // appears depends only on what getDatacenterLocation returns for 0.
                    var dcId = 0
                    val media = MessageObject.getMedia(`object`)
                    if (media != null) {
                        val photo = media.photo
                        val webpage = media.webpage
                        if (photo != null) {
                            dcId = photo.dc_id
                        } else if (webpage != null && webpage.photo != null) {
                            dcId = webpage.photo.dc_id
                        }
                    }
                    val dcLocation = DatacenterHelper.getDatacenterLocation(dcId)
                    if (!dcLocation.isNullOrEmpty()) {
                        val row = StatRowView(context)
                        SkinHelper.inflateInto(inflater, row)
                        row.titleView.setText(LocaleController.getString(R.string.MessageDetailDC))
                        row.valueView.setText("DC" + dcId + " " + dcLocation)
                        row.setOnClickListener(View.OnClickListener { v: View -> copyMediaDc(row, v) })
                        contentView.addView(row, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT.toFloat()))
                    }
                }
                // The forward origin follows the sender sign rule: positive is a user, negative is
                // a chat looked up by the negated id. A null id becomes 0 and adds nothing. Unlike
                // the sender rows, nothing is shown when the peer is not found.
                if (messageObject.isForwarded()) {
                    val toId = messageObject.getForwardedFromId() ?: 0L
                    if (toId > 0) {
                        val user = getMessagesController().getUser(toId)
                        if (user != null) {
                            val row = StatRowView(context)
                            SkinHelper.inflateInto(inflater, row)
                            row.titleView.setText(LocaleController.getString(R.string.MessageDetailForward))
                            val builder = StringBuilder()
                            // The first line is the MessageDetailForwardFrom format string filled
                            // with the user's name. An optional @username, the id from
                            // messageObject.getId() and the forward date follow, each on a new
                            // line.
                            builder.append(LocaleController.formatString(R.string.MessageDetailForwardFrom, ContactsController.formatName(user)))
                            val publicUsername = UserObject.getPublicUsername(user)
                            if (!TextUtils.isEmpty(publicUsername)) {
                                if (builder.length > 0) {
                                    builder.append('\n')
                                }
                                builder.append("@$publicUsername")
                            }
                            if (builder.length > 0) {
                                builder.append('\n')
                            }
                            builder.append(messageObject.getId())
                            // With no fwd_from header, the date falls back to 0. That passes the
                            // >= 0 check, so a formatted date line is still appended.
                            val date = if (`object`.fwd_from != null) `object`.fwd_from.date else 0
                            if (date >= 0) {
                                if (builder.length > 0) {
                                    builder.append('\n')
                                }
                                builder.append(LocaleController.formatMessageDetailDate(date))
                            }
                            row.valueView.setText(builder)
                            row.setOnClickListener(View.OnClickListener { v: View -> copyForwardFromUser(row, v) })
                            contentView.addView(row, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT.toFloat()))
                        }
                    } else if (toId < 0) {
                        val chat = getMessagesController().getChat(-toId)
                        if (chat != null) {
                            val row = StatRowView(context)
                            SkinHelper.inflateInto(inflater, row)
                            row.titleView.setText(LocaleController.getString(R.string.MessageDetailForward))
                            val builder = StringBuilder()
                            // Same layout as the user branch, except the chat title fills the
                            // format string and ChatObject supplies the username.
                            builder.append(LocaleController.formatString(R.string.MessageDetailForwardFrom, chat.title))
                            val publicUsername = ChatObject.getPublicUsername(chat)
                            if (!TextUtils.isEmpty(publicUsername)) {
                                if (builder.length > 0) {
                                    builder.append('\n')
                                }
                                builder.append("@$publicUsername")
                            }
                            if (builder.length > 0) {
                                builder.append('\n')
                            }
                            builder.append(messageObject.getId())
                            val date = if (`object`.fwd_from != null) `object`.fwd_from.date else 0
                            if (date >= 0) {
                                if (builder.length > 0) {
                                    builder.append('\n')
                                }
                                builder.append(LocaleController.formatMessageDetailDate(date))
                            }
                            row.valueView.setText(builder)
                            row.setOnClickListener(View.OnClickListener { v: View -> copyForwardFromChat(row, v) })
                            contentView.addView(row, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT.toFloat()))
                        }
                    }
                }
            } catch (e: Throwable) {
                // Removing every row makes the child count check below see 0, so the screen
                // switches to the empty view. The exception is reported to Crashlytics and not
                // rethrown.
                contentView.removeAllViews()
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
        // An empty list covers both a missing message and a build failure. Otherwise only the
        // scroll view is attached.
        if (contentView.getChildCount() == 0) {
            val emptyView = StickerEmptyView(context, View(context), 1)
            // lock touch
            emptyView.setOnTouchListener(View.OnTouchListener { v: View?, event: MotionEvent? -> this.consumeTouch(v, event) })

            // Title and subtitle are hidden and progress is turned off, so the view shows no text.
            emptyView.title.setVisibility(View.GONE)
            emptyView.subtitle.setVisibility(View.GONE)
            emptyView.setVisibility(View.VISIBLE)
            emptyView.showProgress(false)
            fragmentView.addView(emptyView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT.toFloat()))
        } else {
            fragmentView.addView(scrollView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT.toFloat()))
        }
        // Stored in BaseFragment's fragmentView so getThemeDescriptions and the base class can
        // reach the root.
        this.fragmentView = fragmentView
        return fragmentView
    }

    /**
     * Lists the colors to re-apply on a theme change: the root background, plus the action bar's
     * action-mode icon, title and background keys. The list is created as an ArrayList, so the
     * cast on return holds.
     */
    override fun getThemeDescriptions(): ArrayList<ThemeDescription> {
        val d: MutableList<ThemeDescription> = ArrayList<ThemeDescription>()
        d.add(ThemeDescription(this.fragmentView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, Theme.key_windowBackgroundWhite))
        d.add(ThemeDescription(this.actionBar, ThemeDescription.FLAG_AB_AM_ITEMSCOLOR, null, null, null, null, Theme.key_actionBarActionModeDefaultIcon))
        d.add(ThemeDescription(this.actionBar, ThemeDescription.FLAG_AB_TITLECOLOR, null, null, null, null, Theme.key_actionBarDefaultTitle))
        d.add(ThemeDescription(this.actionBar, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, Theme.key_actionBarDefault))
        return d as ArrayList<ThemeDescription>
    }

    /**
     * Setter for the same field as direct assignment. It must run before createView to have any
     * effect.
     */
    fun setMessageObject(messageObject: MessageObject?) {
        this.message = messageObject
    }

    /**
     * Every copy handler follows this shape: it reads the row's current text, not the source data,
     * so the copied string matches the display, newlines included. The clicked view argument is
     * unused.
     */
    private fun copyMessageId(row: StatRowView, view: View) {
        val value = row.valueView.getText()
        copyToClipboard(value?.toString())
    }

    /**
     * Null or empty strings are ignored. The bulletin quoting the copied value appears only when
     * addToClipboard reports success, so a failed copy stays silent.
     */
    fun copyToClipboard(value: String?) {
        if (!value.isNullOrEmpty()) {
            if (AndroidUtilities.addToClipboard(value)) {
                BulletinFactory.of(this).createCopyBulletin(LocaleController.formatString(R.string.TuCopied, value)).show()
            }
        }
    }

    /**
     * Copies the formatted date string, not a raw numeric date.
     */
    private fun copyMessageDate(row: StatRowView, view: View) {
        val value = row.valueView.getText()
        copyToClipboard(value?.toString())
    }

    /**
     * Copies the full message text, even when the row shows only its first ellipsized line.
     */
    private fun copyMessageText(row: StatRowView, view: View) {
        val value = row.valueView.getText()
        copyToClipboard(value?.toString())
    }

    /**
     * Copies the absolute path exactly as displayed.
     */
    private fun copyFilePath(row: StatRowView, view: View) {
        val value = row.valueView.getText()
        copyToClipboard(value?.toString())
    }

    /**
     * Copies the size and, if present, the W/H line as one multi-line string.
     */
    private fun copyFileSize(row: StatRowView, view: View) {
        val value = row.valueView.getText()
        copyToClipboard(value?.toString())
    }

    private fun copyChannelSender(row: StatRowView, view: View) {
        val value = row.valueView.getText()
        copyToClipboard(value?.toString())
    }

    /**
     * Copies the title, username and chat id lines as shown in the chat row.
     */
    private fun copyChatInfo(row: StatRowView, view: View) {
        val value = row.valueView.getText()
        copyToClipboard(value?.toString())
    }

    /**
     * Copies the whole forward block, including the message id and the formatted forward date.
     */
    private fun copyForwardFromChat(row: StatRowView, view: View) {
        val value = row.valueView.getText()
        copyToClipboard(value?.toString())
    }

    /**
     * Same as the chat variant, but for a row built from a user origin.
     */
    private fun copyForwardFromUser(row: StatRowView, view: View) {
        val value = row.valueView.getText()
        copyToClipboard(value?.toString())
    }

    /**
     * Copies the "DC" label with its location text for a document.
     */
    private fun copyDocumentDc(row: StatRowView, view: View) {
        val value = row.valueView.getText()
        copyToClipboard(value?.toString())
    }

    /**
     * Copies a user sender's name, username and id lines, or only the id when the user was not
     * found.
     */
    private fun copyUserSender(row: StatRowView, view: View) {
        val value = row.valueView.getText()
        copyToClipboard(value?.toString())
    }

    /**
     * Copies the formatted edit date shown in the row.
     */
    private fun copyEditDate(row: StatRowView, view: View) {
        val value = row.valueView.getText()
        copyToClipboard(value?.toString())
    }

    /**
     * Copies the DC label derived from a photo or webpage photo.
     */
    private fun copyMediaDc(row: StatRowView, view: View) {
        val value = row.valueView.getText()
        copyToClipboard(value?.toString())
    }

    /**
     * Consumes every touch event on the empty view.
     */
    private fun consumeTouch(view: View?, motionEvent: MotionEvent?): Boolean {
        // Returning true for every event, including the initial down, keeps the whole gesture from
        // reaching views under the empty view.
        return true
    }
}
