/*
 * Gson model of a GitHub user object; @Keep stops shrinking from renaming the fields, and missing
 * keys default to empty values.
 */
package com.lanmerex.TmExtApp.api.test

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class TestGitHubUserJson(
    @SerializedName("login") var name: String? = "",
    @SerializedName("id") var id: Long? = 0L,
    @SerializedName("avatar_url") var avatarUrl: String? = "",
    @SerializedName("html_url") var htmlUrl: String? = ""
)
