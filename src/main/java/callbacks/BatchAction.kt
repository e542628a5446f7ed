package callbacks

/**
 * A listener for an Int state (the pickers' load state or page index). Callers keep it in a
 * function-typed field, so adding and removing the same value works by identity.
 */
typealias BatchAction = (Int) -> Unit
