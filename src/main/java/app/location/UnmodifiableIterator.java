/*
 * Iterator base whose remove always throws, leaving only traversal.
 */
package app.location;

import java.util.Iterator;

public abstract class UnmodifiableIterator implements Iterator {
   @Override
   public final void remove() {
      throw new UnsupportedOperationException();
   }
}
