/*
 * Steps through a metadata object's nested functions by index, from 0 up to one below its
 * parameter count.
 */
package app.descriptor

class DescriptorIterator(private val descriptor: FunctionMetadata) : Iterator<FunctionMetadata> {
    /**
     * Read once when the iterator is made, so each pass is sized at creation.
     */
    private var remaining = descriptor.getParameterCount()

    override fun next(): FunctionMetadata {
        // Counts down the remaining elements and walks the indices upward from 0.
        val index = descriptor.getParameterCount() - (remaining--)
        // With a count of 3, remaining goes 3, 2, 1 and the indices go 0, 1, 2.
        return descriptor.getNestedFunction (index)
    }

    override fun hasNext(): Boolean {
        return remaining > 0
    }
}
