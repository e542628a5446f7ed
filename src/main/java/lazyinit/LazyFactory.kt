/*
 * A value built on its first read, for helpers that are costly or that need their owner to be
 * fully constructed. isInitialized tells whether it was built, so owners can clear or query a
 * helper without creating it just for that.
 */
package lazyinit

interface LazyValue<out T> : Lazy<T>

object LazyFactory {
    /** Builds the value once, on the first read from any thread (synchronized). */
    @JvmStatic
    fun <T> create(initializer: () -> T): LazyValue<T> = SynchronizedLazyValue(lazy(initializer))
}

private class SynchronizedLazyValue<T>(private val inner: Lazy<T>) : LazyValue<T> {
    override val value: T get() = inner.value
    override fun isInitialized(): Boolean = inner.isInitialized()
}
