/*
 * Wraps metadata as an Iterable where every iterator call starts a fresh pass over its nested
 * functions.
 */
package app.descriptor

fun FunctionMetadata.asIterable(): Iterable<FunctionMetadata> {
    return object : Iterable<FunctionMetadata> {
        override fun iterator(): Iterator<FunctionMetadata> =
            DescriptorIterator(this@asIterable)
    }
}
