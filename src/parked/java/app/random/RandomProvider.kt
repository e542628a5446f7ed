/*
 * Gives each thread its own lazily created java.util.Random and returns it as this provider's
 * random source.
 */
package app.random

import java.util.Random

class RandomProvider : RandomBase() {
    val randomStore = RandomThreadLocal()
    override fun getRandom(): Random {
        return randomStore.get()
    }

    class RandomThreadLocal : ThreadLocal<Random>() {
        override fun initialValue(): Random {
            return Random()
        }

    }
}
