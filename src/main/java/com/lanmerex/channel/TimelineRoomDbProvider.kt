package com.lanmerex.channel

import app.db.migration.TimelineDatabaseHolder

/** The current account's TimelineDatabase (opened once per account by TimelineDatabaseHolder). */
object TimelineRoomDbProvider {

    val database: TimelineDatabase
        get() = TimelineDatabaseHolder.getDefaultDatabase()
}
