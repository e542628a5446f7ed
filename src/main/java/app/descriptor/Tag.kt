/*
 * Sealed set of singleton tag kinds, each printing as its simple class name.
 */
package app.descriptor

sealed class Tag(
) : NamedBase() {
    object Open : Tag()

    object Close : Tag()
    object Text : Tag()
    object Comment : Tag()
}
