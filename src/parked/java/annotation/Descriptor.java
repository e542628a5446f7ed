/*
 * Combines MetadataKind and ProtocolListener and adds access to a DescriptorValue.
 */
package annotation;

import callback.MetadataKind;
import callback.ProtocolListener;

public interface Descriptor extends MetadataKind, ProtocolListener {

    DescriptorValue getDescriptor();
}
