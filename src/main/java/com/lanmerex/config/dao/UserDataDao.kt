/*
 * The user_local_setting table (UserDataDaoImpl): one string value per key, in the account's
 * TimelineDatabase. Inserting a key that exists replaces its value; getValue gives null for a
 * missing key.
 */
package com.lanmerex.config.dao

import com.lanmerex.config.data.UserDataSetting

interface UserDataDao {
    fun insertUserSetting(setting: UserDataSetting)

    fun deleteValue(key: String?)

    fun getValue(key: String?): String?
}
