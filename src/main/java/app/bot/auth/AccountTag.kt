/*
 * Retrofit request tag (@Tag) that names the account slot and the user signed in there that a
 * backend request is made for (ShieldManager's ad-filter calls).
 */
package app.bot.auth

data class AccountTag(val account: Int, val userId: Long)
