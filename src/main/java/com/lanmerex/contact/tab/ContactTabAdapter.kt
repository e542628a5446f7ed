package com.lanmerex.contact.tab

import android.content.Context
import androidx.collection.LongSparseArray
import androidx.recyclerview.widget.RecyclerView
import contacts.list.ContactsListAdapter
import org.telegram.tgnet.TLRPC

/**
 * The contacts page's list: the sectioned contacts of ContactsListAdapter (mode, phone book,
 * disabled ids and header type as there), with letter headers turned off when disableSections is
 * set. onItemChanged runs after every change of the rows (position -1 when the whole list
 * changed), so a page can follow the row count.
 */
open class ContactTabAdapter(
    context: Context,
    mode: Int,
    showPhoneBook: Boolean,
    disabledIds: LongSparseArray<TLRPC.User>,
    headerType: Int,
    disableSections: Boolean
) : ContactsListAdapter(context, mode, showPhoneBook, disabledIds, headerType) {

    init {
        setDisableSections(disableSections)
        registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = onItemChanged(-1)
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) = onItemChanged(positionStart)
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = onItemChanged(positionStart)
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = onItemChanged(positionStart)
        })
    }

    /** Called after the rows changed; position is the first changed row, or -1 for all of them. */
    open fun onItemChanged(position: Int) {
    }
}
