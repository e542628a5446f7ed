/*
 * The cloud-drive ("evravio") side of one messenger account: one instance per account, holding
 * that account's message manager.
 */
package evravio

import pikpakmsg.EvravioMessageManager

class EvravioAccount private constructor(val account: Int) {

    private val manager by lazy { EvravioMessageManager(account) }

    fun messageManager(): EvravioMessageManager = manager

    companion object {
        private val instances = HashMap<Int, EvravioAccount>()

        @JvmStatic
        fun getInstance(account: Int): EvravioAccount = synchronized(instances) {
            instances.getOrPut(account) { EvravioAccount(account) }
        }
    }
}
