/*
 * Removes from an OkHttp builder's interceptor list the entries a predicate picks (ServiceLocator
 * drops the toast interceptors from its probe client this way).
 */
package app.interceptor

import okhttp3.Interceptor

object InterceptorHelper {

    fun removeIf(interceptors: MutableList<Interceptor>, predicate: (Interceptor) -> Boolean) {
        val iterator = interceptors.iterator()
        while (iterator.hasNext()) {
            if (predicate(iterator.next())) {
                iterator.remove()
            }
        }
    }
}
