/*
 * Extends the read-only iterator to list iterators. add and set also throw, so only navigation
 * remains.
 */
package app.location;

import java.util.ListIterator;

public abstract class UnmodifiableListIterator extends UnmodifiableIterator implements ListIterator {
   @Override
   public final void add(Object e) {
      throw new UnsupportedOperationException();
   }

   @Override
   public final void set(Object e) {
      throw new UnsupportedOperationException();
   }
}
