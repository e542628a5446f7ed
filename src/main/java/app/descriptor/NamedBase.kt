/*
 * Base for singleton markers whose string is their simple class name and whose hash comes from
 * that string.
 */
package app.descriptor

sealed class NamedBase() {
    override fun hashCode(): Int = toString().hashCode()
    override fun toString(): String = this::class.simpleName!!

    object Local : NamedBase()
    object Global : NamedBase()
}
