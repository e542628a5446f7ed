/*
 * Gson-mapped help page addresses from /common/bootstrap; the registration page is in the
 * language the request named.
 */
package com.lanmerex.config.data

import com.google.gson.annotations.SerializedName

class IssuePages {
    @SerializedName("issue_login")
    var issueLogin: String? = null

    @SerializedName("issue_register")
    var issueRegister: String? = null
}
