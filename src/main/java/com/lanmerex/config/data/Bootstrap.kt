/*
 * Gson-mapped answer of /common/bootstrap: the help pages ("issue pages") for login and
 * registration that the app opens in its web page.
 */
package com.lanmerex.config.data

import com.google.gson.annotations.SerializedName

class Bootstrap {
    @SerializedName("issue_pages")
    var issuePages: IssuePages? = null
}
