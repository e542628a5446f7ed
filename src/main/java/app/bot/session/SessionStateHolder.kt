/*
 * Keeps one mutable SessionState, null until set, exposed through ProviderHolder.
 */
package app.bot.session

class SessionStateHolder(
    private var state: SessionState? = null
) : ProviderHolder {

    override fun getSource(): SessionState? = state

    override fun setCallback(state: SessionState) {
        this.state = state
    }
}
