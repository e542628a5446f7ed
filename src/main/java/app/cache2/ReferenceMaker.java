/*
 * Lets a list choose how objects are wrapped before being stored as references.
 */
package app.cache2;

import java.lang.ref.Reference;

public interface ReferenceMaker {

  Reference makeReference(Object object);
}
