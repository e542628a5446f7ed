/*
 * The app's process-wide Room database ("lanmerex_domain"), opened by NetworkProbeManager and
 * IssueManager; TuGlobalDatabase_Impl is what Room would generate for it.
 */
package com.lanmerex.config

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [], version = 1, exportSchema = false)
abstract class TuGlobalDatabase : RoomDatabase()
