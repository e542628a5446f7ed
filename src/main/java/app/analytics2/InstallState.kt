package app.analytics2

/** Whether a launch is the first of a fresh install or of an updated one ("install_launch"). */
enum class InstallState(val value: String) {
    NEW("new"),
    UPDATE("update")
}
