package com.lanmerex.explore.bean

/** A gap in a dialog's stored history: message ids from start to end (uid is the stored dialog id) not yet loaded. */
data class MessageHole(val uid: Long, val start: Int, val end: Int)
