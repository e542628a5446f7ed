/*
 * Turns function metadata into a class descriptor when it is a wrapper, then asks a resolver for
 * that class and returns its function.
 */
package app.descriptor

import collections.DescriptorWrapper
import reflection.ClassDescriptor
import settings.DescriptorResolver

// Only wrapped descriptors are unwrapped; every other descriptor yields null.
fun FunctionMetadata.toClassDescriptor(): ClassDescriptor? {
    return (this as? DescriptorWrapper)?.unwrap()?.toClassDescriptor()
}

fun DescriptorResolver.resolveType(descriptor: FunctionMetadata): FunctionMetadata? {
    val classDesc = descriptor.toClassDescriptor()
    return if (classDesc != null) {
        val resolved = this.resolve(classDesc)
        // Null here and null from a non-wrapper descriptor look the same to callers.
        if (resolved != null) resolved.function else null
    } else {
        null
    }
}
