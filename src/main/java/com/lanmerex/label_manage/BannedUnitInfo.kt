/*
 * Stores one banned unit's details and serves them through ResultsAdapter.UserRef.
 */
package com.lanmerex.label_manage

import list.ResultsAdapter

data class BannedUnitInfo(val id: Long, val unitToken: Long,val name:String,val unitType:Int,val banType:Int) :
    ResultsAdapter.UserRef {

    /**
     * The id field serves as the structure id.
     */
    override fun getSupportStructureId(): Long {
        return id
    }

    /**
     * The unitToken field serves as the structure token.
     */
    override fun getSupportStructureToken(): Long {
        return unitToken
    }
}
