/*
 * Immutable list backed by a plain array whose first length slots are the elements. It is its own
 * backing array, starting at offset 0.
 */
package app.location;

import java.util.Objects;

public final class RegularImmutableList extends ImmutableList {
   public static final ImmutableList EMPTY = new RegularImmutableList(new Object[0], 0);
   public final transient Object[] array;
   public final transient int length;

   public RegularImmutableList(Object[] array, int length) {
      this.array = array;
      this.length = length;
   }

   @Override
   public final Object get(int idx) {
      Preconditions.checkElementIndex(idx, this.length, "index");
      // A null slot is rejected on read instead of being returned.
      Objects.requireNonNull(this.array[idx]);
      return this.array[idx];
   }

   @Override
   public final Object[] getBackingArray() {
      return this.array;
   }

   @Override
   public final int copyInto(Object[] dst, int length) {
      // Copies all length elements to the start of dst and returns that count, so dst needs at
      // least length slots.
      System.arraycopy(this.array, 0, dst, 0, this.length);
      return this.length;
   }

   @Override
   public final int getEndOffset() {
      return this.length;
   }

   @Override
   public final int getStartOffset() {
      return 0;
   }

   @Override
   public final boolean isPartial() {
      return false;
   }

   @Override
   public final int size() {
      return this.length;
   }
}
