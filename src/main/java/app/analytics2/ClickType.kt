package app.analytics2

/** The settings functions whose taps are reported, by their function id. */
enum class ClickType(val value: String) {
    ADD_ACCOUNT("add_account"),
    AVATAR("avatar")
}
