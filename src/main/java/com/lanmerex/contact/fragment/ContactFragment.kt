/*
 * Shows the contact list page: a dismissible hint banner above a sectioned contact list backed by
 * a ContactTabAdapter. In onCreate, a host is looked up on ServerBus by the "server_name"
 * argument. That host supplies the account for notification observers and is used to open chats,
 * show dialogs and launch SMS invites when rows are tapped. onCreateView builds the views and
 * stores listView and contactTabAdapter, which onViewCreated, the theme descriptions and the
 * NotificationReceiver then use. Observers are added in onCreate and removed in onDestroy; they
 * refresh visible user cells on avatar, name or status updates and re-sort when contacts finish
 * loading.
 */
package com.lanmerex.contact.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.collection.LongSparseArray
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.contact.ContactsSubPager
import com.lanmerex.contact.LanmerexContactsActivity as LanmerexContactsActivityV2
import com.lanmerex.contact.tab.ContactTabAdapter
import org.telegram.ui.Cells.UserCell
import com.lanmerex.contact.view.LabelView
import com.lanmerex.life.ServerBus
import org.telegram.ui.Components.LayoutHelper
import java.util.ArrayList
import org.telegram.group.R
import org.telegram.messenger.ContactsController
import org.telegram.messenger.FileLog
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessagesController
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.SharedConfig
import org.telegram.tgnet.TLRPC
import org.telegram.ui.ActionBar.AlertDialog
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.ActionBar.ThemeDescription
import org.telegram.ui.Cells.DividerCell
import org.telegram.ui.Cells.GraySectionCell
import org.telegram.ui.Cells.LetterSectionCell
import org.telegram.ui.Cells.ProfileSearchCell
import org.telegram.ui.ChatActivity
import org.telegram.ui.Components.RecyclerListView

/**
 * The optional bundle becomes the fragment arguments, so a "server_name" entry must be there
 * before onCreate for the page to reach its host.
 */
class ContactFragment(bundle: Bundle? = null) : Fragment(),ContactsSubPager, ThemeSupportable {

    private val notificationReceiver = NotificationReceiver()

    /**
     * Null when the argument is missing or nothing is found; every click and observer path then
     * does nothing.
     */
    private var serverQuote: ServerBus.Quote<LanmerexContactsActivityV2.ContactsServer>? = null

    /**
     * Set only in onCreateView and null before it, so the theme and notification code must cope
     * with a missing list.
     */
    private var listView: RecyclerListView? = null

    private var contactTabAdapter: ContactTabAdapter? = null

    init {
        arguments = bundle
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Resolves the host by name through ServerBus; missing arguments or a name that finds
        // nothing leave serverQuote null.
        serverQuote = arguments?.getString("server_name")?.run {
            ServerBus.getInstance().find(this)
        }

        // Registers observers under the host fragment's account; with no host, none are registered
        // and onDestroy has nothing to remove.
        notificationReceiver.onCreate(serverQuote?.quote()?.fragment)
    }

    /**
     * Builds a vertical root holding the banner and a weighted list container; the list and
     * adapter are created here and kept in fields.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = LinearLayout(inflater.context)

        root.orientation = LinearLayout.VERTICAL
        root.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        val labelView = LabelView(inflater.context)

        root.addView(labelView, LayoutHelper.createLinear(-1, 24))

        labelView.setPadding(AutoSizeEtx.dp(16f), 0, AutoSizeEtx.dp(16f), 0)
        labelView.binding.labelText.text = LocaleController.getString("ContactContactLabel", R.string.ContactContactLabel)

        // The banner stays hidden once the user has closed it, because closing stores
        // "label_contact_contact" as true in the global settings.
        if (MessagesController.getGlobalMainSettings().getBoolean("label_contact_contact", false)) {
            labelView.visibility = View.GONE
        } else {
            labelView.visibility = View.VISIBLE
        }

        // Closing hides the banner at once and saves the flag, so pages created later start with
        // it hidden.
        labelView.binding.labelClose.setOnClickListener {
            MessagesController.getGlobalMainSettings().edit().putBoolean("label_contact_contact", true).apply()
            labelView.visibility = View.GONE
        }

        val listContainer = FrameLayout(inflater.context)

        // Zero height with weight 1 lets the list take all the height left below the banner.
        root.addView(listContainer, LayoutHelper.createLinearWeight(-1f, 0f, 1f))

        val listView = RecyclerListView(inflater.context)

        listView.setSectionsType(1)
        listView.isVerticalScrollBarEnabled = false
        listView.setLayoutManager(LinearLayoutManager(inflater.context, LinearLayoutManager.VERTICAL, false))
        // Anonymous subclass, so every item change also updates the fast-scroll bar of this
        // fragment's list.
        val adapter = object : ContactTabAdapter(inflater.context, 0, false, LongSparseArray(), 0, false) {
            override fun onItemChanged(position: Int) {
                super.onItemChanged(position)
                val view = this@ContactFragment.listView
                // Only touches the list while this adapter is still attached to it; the fast
                // scroller is hidden when the adapter has no items.
                if (view != null && view.adapter == this) {
                    view.setFastScrollVisible(itemCount != 0)
                }
            }
        }

        // Starts with the persisted sort type without notifying; contactsDidLoad may later switch
        // it to 2.
        adapter.setSortType(SharedConfig.lanmerexContactSortType, false)

        listView.adapter = adapter

        listContainer.addView(listView, LayoutHelper.createFrame(-1, -1f))

        // Stored last so that onViewCreated, the theme code and the notification code find both
        // the list and its adapter.
        this.listView = listView
        this.contactTabAdapter = adapter
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        listView?.run {
            id = R.id.scroll_root
            setOnItemClickListener { _, position ->
                val adapter = contactTabAdapter ?: return@setOnItemClickListener
                // Maps the flat adapter position to a section and a row; a negative value means
                // the position has no item, and the click is ignored.
                val section = adapter.getSectionForPosition(position)
                val row = adapter.getPositionInSectionForPosition(position)
                if (row < 0 || section < 0) {
                    return@setOnItemClickListener
                }
                // Rows in section 0 never open anything from here.
                if (section == 0) {
                    return@setOnItemClickListener
                }
                val `object` = adapter.getItem(section, row)
                // Users open a chat: the id goes in as "user_id", and ChatActivity is presented
                // only if checkCanOpenChat on the host's MessagesController allows it.
                if (`object` is TLRPC.User) {
                    serverQuote?.quote()?.run {
                        val bundle = Bundle()
                        bundle.putLong("user_id", `object`.id)
                        if (fragment.messagesController.checkCanOpenChat(
                                bundle,
                                fragment
                            )
                        ) {
                            fragment.presentFragment(ChatActivity(bundle))
                        }
                    }
                } else if (`object` is ContactsController.Contact) {
                    // Phone contacts get an SMS invite to their first stored number; a contact
                    // with no phones, or a host with no attached activity, gets no dialog.
                    var phone: String? = null
                    if (!(`object`.phones.isEmpty())) {
                        phone = (`object`.phones.get(0))
                    }
                    serverQuote?.quote()?.fragment?.run {
                        val activity = parentActivity
                        if (phone != null && activity != null) {

                            val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
                            builder.setMessage(
                                LocaleController.getString(
                                    "InviteUser",
                                    R.string.InviteUser
                                )
                            )
                            builder.setTitle(LocaleController.getString("LanmerexAppName", R.string.LanmerexAppName))
                            val finalPhone: String? = phone
                            builder.setPositiveButton(
                                LocaleController.getString(
                                    "OK",
                                    R.string.OK
                                )
                            ) { _, _ ->
                                try {
                                    // OK opens an sms URI for the phone with the account's invite
                                    // text as sms_body; any exception, such as no app handling the
                                    // intent, is logged and swallowed.
                                    val intent = Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.fromParts("sms", finalPhone, null as String?)
                                    )
                                    intent.putExtra(
                                        "sms_body",
                                        ContactsController.getInstance(currentAccount).getInviteText(1)
                                    )
                                    activity.startActivityForResult(intent, 500)
                                } catch (e: Exception) {
                                    FileLog.e(e)
                                }
                            }
                            // Cancel has no listener, so the dialog just closes.
                            builder.setNegativeButton(
                                LocaleController.getString(
                                    "Cancel",
                                    R.string.Cancel
                                ), null
                            )
                            showDialog(builder.create())
                        }
                    }
                }

            }
        }
    }

    /**
     * Removes the observers so the receiver stops touching this fragment's list after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        notificationReceiver.onDestroy()
    }

    /**
     * Adds the delegate entry first, then per-view color entries only if listView exists; before
     * onCreateView runs, only the delegate entry is added.
     */
    override fun addThemeDescription(value: ArrayList<ThemeDescription>) {
        // When run, forces the visible UserCell and ProfileSearchCell children to refresh through
        // update(0).
        val themeDescriptionDelegate = ThemeDescription.ThemeDescriptionDelegate {
            listView?.run {
                val count = childCount
                for (a in 0 until count) {
                    when (val child = getChildAt(a)) {
                        is UserCell -> {
                            (child).update(0)
                        }

                        is ProfileSearchCell -> {
                            (child).update(0)
                        }
                    }
                }
            }
        }
        // This entry has no view and only carries the delegate.
        value.add(
            ThemeDescription(
                null,
                0,
                null,
                null,
                null,
                themeDescriptionDelegate,
                0
            )
        )

        listView?.run {

            // The entries below recolor UserCell names, status text, online status and avatar
            // text, then gray section text and background, the selector, letter sections and
            // dividers.
            value.add(
                ThemeDescription(
                    this,
                    0,
                    arrayOf<Class<*>>(UserCell::class.java),
                    arrayOf("nameTextView"),
                    null,
                    null,
                    null,
                    Theme.key_windowBackgroundWhiteBlackText
                )
            )
            value.add(
                ThemeDescription(
                    this,
                    0,
                    arrayOf<Class<*>>(UserCell::class.java),
                    arrayOf("statusColor"),
                    null,
                    null,
                    null,
                    Theme.key_windowBackgroundWhiteGrayText
                )
            )
            value.add(
                ThemeDescription(
                    this,
                    0,
                    arrayOf<Class<*>>(UserCell::class.java),
                    arrayOf("statusOnlineColor"),
                    null,
                    null,
                    null,
                    Theme.key_windowBackgroundWhiteBlueText
                )
            )
            value.add(
                ThemeDescription(
                    this,
                    0,
                    arrayOf<Class<*>>(UserCell::class.java),
                    null,
                    Theme.avatarDrawables,
                    null,
                    Theme.key_avatar_text
                )
            )
            value.add(
                ThemeDescription(
                    this,
                    0,
                    arrayOf<Class<*>>(GraySectionCell::class.java),
                    arrayOf("textView"),
                    null,
                    null,
                    null,
                    Theme.key_graySectionText
                )
            )
            value.add(
                ThemeDescription(
                    this,
                    ThemeDescription.FLAG_CELLBACKGROUNDCOLOR,
                    arrayOf<Class<*>>(GraySectionCell::class.java),
                    null,
                    null,
                    null,
                    Theme.key_graySection
                )
            )
            value.add(ThemeDescription(this, ThemeDescription.FLAG_SELECTOR, null, null, null, null, Theme.key_listSelector))
            value.add(
                ThemeDescription(
                    this,
                    ThemeDescription.FLAG_SECTIONS,
                    arrayOf<Class<*>>(LetterSectionCell::class.java),
                    arrayOf("textView"),
                    null,
                    null,
                    null,
                    Theme.key_windowBackgroundWhiteGrayText4
                )
            )
            // The divider paint applies to any View child, and DividerCell gets its own divider
            // entry below.
            value.add(
                ThemeDescription(
                    this,
                    0,
                    arrayOf<Class<*>>(View::class.java),
                    Theme.dividerPaint,
                    null,
                    null,
                    Theme.key_divider
                )
            )
            value.add(
                ThemeDescription(
                    this,
                    0,
                    arrayOf<Class<*>>(DividerCell::class.java),
                    null,
                    null,
                    null,
                    Theme.key_divider
                )
            )
        }
    }

    override fun checkSelectVersion(select: Boolean) {
    }


    /**
     * Watches interface updates and contact loads for one account; the account is recorded at
     * registration so removal uses the same one.
     */
    inner class NotificationReceiver : NotificationCenter.NotificationCenterDelegate {

        private var registerAccountNum: Int? = null

        /**
         * Read once when the fragment is constructed, so later changes to this setting are not
         * seen here.
         */
        private val sortByName = SharedConfig.sortContactsByName

        /**
         * Only a non-null host registers observers, and its account is kept for onDestroy.
         */
        fun onCreate(baseFragment: BaseFragment?) {
            baseFragment?.let {
                registerAccountNum = it.currentAccount
                NotificationCenter.getInstance(registerAccountNum!!).addObserver(this, NotificationCenter.updateInterfaces)
                NotificationCenter.getInstance(registerAccountNum!!).addObserver(this, NotificationCenter.contactsDidLoad)
            }
        }

        fun onDestroy() {
            registerAccountNum?.let {
                NotificationCenter.getInstance(it).removeObserver(this, NotificationCenter.updateInterfaces)
                NotificationCenter.getInstance(it).removeObserver(this, NotificationCenter.contactsDidLoad)
                // Cleared so that a repeated onDestroy does nothing.
                registerAccountNum = null
            }
        }

        @SuppressLint("NotifyDataSetChanged")
        override fun didReceivedNotification(id: Int, account: Int, vararg args: Any) {
            // The first argument is the update mask. Visible UserCells are refreshed only if it
            // has the avatar, name or status bit: a name-only mask updates them, while a mask with
            // none of the three is ignored.
            if (id == NotificationCenter.updateInterfaces) {
                this@ContactFragment.listView?.run {
                    val mask = args[0] as Int
                    if (mask and MessagesController.UPDATE_MASK_AVATAR != 0 || mask and MessagesController.UPDATE_MASK_NAME != 0 || mask and MessagesController.UPDATE_MASK_STATUS != 0) {
                        val count = childCount
                        for (a in 0 until count) {
                            when (val child = getChildAt(a)) {
                                is UserCell -> {
                                    (child).update(mask)
                                }
                            }
                        }
                    }
                }
            } else if (id == NotificationCenter.contactsDidLoad) {
                // If sorting by name was off when contacts load, sort type 2 is saved and applied
                // with notify. The whole data set is refreshed in either case.
                this@ContactFragment.contactTabAdapter?.run {
                    if (!sortByName) {
                        SharedConfig.lanmerexContactSortType = 2
                        setSortType(2, true)
                    }
                    notifyDataSetChanged()
                }

            }
        }

    }

    companion object
}
