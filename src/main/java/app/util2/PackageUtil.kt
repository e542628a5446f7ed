/*
 * Checks through the package manager whether a package is installed, and sorts arbitrary lists in
 * descending order of a selector value.
 */
package app.util2

import android.content.Context

object PackageUtil {
    
    @JvmStatic
    fun isPackageInstalled(context: Context, packageName: String?): Boolean {
        // A null or empty name returns false without querying.
        if (packageName == null || packageName.isEmpty()) {
            return false
        }
        return try {
            // Any exception, including the one thrown for a package that is not installed, maps to
            // false.
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 按选择器的值降序排序
     */
    fun sortedBy(list: List<Any?>, selector: (Any?) -> Any?): List<Any?> {
        val comparator = SelectorComparator(selector)
        // sortedWith is stable, so equal keys keep their input order.
        return list.sortedWith(comparator)
    }
    
    /**
     * 这个类实现了基于选择器函数的比较逻辑
     */
    class SelectorComparator(private val selector: (Any?) -> Any?) : Comparator<Any?> {
        /**
         * The arguments are swapped before compareValues, which gives descending order.
         * compareValues ranks null lowest, so null keys sort last: keys 1, null, 3, 2 sort as 3,
         * 2, 1, null. Keys must be Comparable with each other, or the cast or the comparison
         * throws.
         */
        override fun compare(o1: Any?, o2: Any?): Int {
            // 调用选择器函数获取要比较的属性值
            val value1 = selector.invoke(o2) as Comparable<Any?>?
            val value2 = selector.invoke(o1) as Comparable<Any?>?
            
            return compareValues(value1, value2)
        }
    }
}
