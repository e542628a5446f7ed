/*
 * Stores one banned unit's details and serves them through UserCache.UserRef.
 */
package com.lanmerex.label_manage

import app.list.UserCache

data class BannedUnitInfo(val id: Long, val unitToken: Long,val name:String,val unitType:Int,val banType:Int) :
    UserCache.UserRef {

    /**
     * The id field serves as the structure id.
     */
    override val supportStructureId: Long
        get() = id

    /**
     * The unitToken field serves as the structure token.
     */
    override val supportStructureToken: Long
        get() = unitToken
}
