/*
 * Label bundle record; idx and name can change, the other fields cannot.
 */
package com.lanmerex.label_manage

data class Bundle(val bundleType:Int,val id:Int,var idx:Int,var name:String,val isDefault:Boolean)
