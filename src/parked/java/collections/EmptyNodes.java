/*
 * Holds one shared zero-length resolver array, used wherever no children exist.
 */
package collections;

import app.visit.MetadataResolver;

public abstract class EmptyNodes {

    public static final MetadataResolver[] EMPTY = new MetadataResolver[0];
}
