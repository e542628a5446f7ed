package app.search2

/**
 * Why UsernameResolver's server lookup of a username failed: the server called the name invalid,
 * it asked to wait (FLOOD_WAIT_<seconds>), or anything else (timeout, other error, odd reply).
 */
enum class SearchFailure {
    USERNAME_INVALID,
    FLOOD_WAIT,
    OTHER,
}
