/*
 * How a ListEmissionTracker took an emission: rebuilt from the full list, ignored as old, or
 * patched with the delta's edits.
 */
package mazelist

enum class EmissionKind {
    FULL_REFRESH,
    NO_OP,
    DELTA,
}
