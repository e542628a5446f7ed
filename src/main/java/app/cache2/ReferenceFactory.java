/*
 * Wraps any object in a new WeakReference, the only kind of reference WeakRefList stores.
 */
package app.cache2;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Creates references for objects.
 *
 * Used by WeakRefList.
 */

public abstract class ReferenceFactory {

  public static Reference newWeakReference(ReferenceMaker referenceMaker, Object object) {
    return new WeakReference(object);
  }
}
