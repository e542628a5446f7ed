/*
 * Keeps one SearchServiceManagerState in memory, null until stored; each store replaces the
 * previous value.
 */
package app.search2

class StateHolder(
    private var state: SearchServiceManagerState? = null
) : StateStore {

    override fun getStoredState(): SearchServiceManagerState? = state

    override fun storeState(state: SearchServiceManagerState) {
        this.state = state
    }
}
