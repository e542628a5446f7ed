/*
 * Read-only window over a parent ImmutableList. Indices are shifted by offset before reaching the
 * parent, and the backing array and offsets come from the parent, so toArray can copy the window
 * directly.
 */
package app.location;

public final class SubList extends ImmutableList {
   public final ImmutableList parentList;
   public final transient int offset;
   public final transient int length;
   /**
    * The third argument is stored as the element count, not as an end index.
    */
   public SubList(ImmutableList parent, int start, int end) {
      this.parentList = parent;
      this.offset = start;
      this.length = end;
   }

   @Override
   public final boolean isPartial() {
      return true;
   }

   @Override
   public final ImmutableList subList(int fromIndex, int toIndex) {
      Preconditions.checkPositionIndexes(fromIndex, toIndex, this.length);
      ImmutableList parent = this.parentList;
      int offset = this.offset;
      // Nested windows collapse onto the parent: with offset 3, subList(1, 4) asks the parent for
      // 4 to 7.
      return parent.subList(fromIndex + offset, toIndex + offset);
   }

   @Override
   public final Object get(int idx) {
      Preconditions.checkElementIndex(idx, this.length, "index");
      return parentList.get(idx + this.offset);
   }

   @Override
   public final int size() {
      return this.length;
   }

   @Override
   public final int getStartOffset() {
      return this.parentList.getStartOffset() + this.offset;
   }

   @Override
   public final int getEndOffset() {
      return this.parentList.getStartOffset() + this.offset + this.length;
   }

   @Override
   public final Object[] getBackingArray() {
      return this.parentList.getBackingArray();
   }
}
