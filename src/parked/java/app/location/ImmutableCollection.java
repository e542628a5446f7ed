/*
 * Read-only collection base that may be a view over a shared backing array bounded by start and
 * end offsets. Every mutator is final and throws, so subclasses cannot reintroduce mutation.
 * toArray copies the backing slice directly when it can and otherwise relies on copyInto.
 */
package app.location;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;

public abstract class ImmutableCollection extends AbstractCollection implements Serializable {
   /**
    * toArray() passes this, so its result is an Object[]; when size() is 0 this shared array
    * itself comes back.
    */
   public static final Object[] EMPTY_ARRAY = {};
   @Override
   public final boolean add(Object element) {
      throw new UnsupportedOperationException();
   }

   @Override
   public final boolean addAll(Collection c) {
      throw new UnsupportedOperationException();
   }

   @Override
   public final void clear() {
      throw new UnsupportedOperationException();
   }

   @Override
   public final boolean remove(Object element) {
      throw new UnsupportedOperationException();
   }

   @Override
   public final boolean removeAll(Collection c) {
      throw new UnsupportedOperationException();
   }

   @Override
   public final boolean retainAll(Collection arrayList) {
      throw new UnsupportedOperationException();
   }

   public abstract boolean isPartial();

   @Override
   public final Object[] toArray() {
      return toArray(EMPTY_ARRAY);
   }

   @Override
   public final Object[] toArray(Object[] array) {
      Objects.requireNonNull(array);
      int size = size();
      int length = array.length;
      // If the caller's array is too small and a backing array exists, the slice from
      // getStartOffset() to getEndOffset() is copied in the caller's array type (offsets 2 and 5
      // give three elements). Otherwise a new array of exactly size() slots is filled.
      if (length < size) {
         Object[] backingArray = getBackingArray();
         if (backingArray != null) {
            return Arrays.copyOfRange(backingArray, getStartOffset(), getEndOffset(), array.getClass());
         }
         array = (Object[]) Array.newInstance(array.getClass().getComponentType(), size);
      } else {
         if (length > size) {
            // Nulls the slot after the last element to mark the end, as Collection.toArray
            // requires.
            array[size] = null;
         }
      }

      copyInto(array, 0);
      return array;
   }

   public abstract int getStartOffset();

   public abstract int getEndOffset();

   public abstract Object[] getBackingArray();

   /**
    * toArray relies on this filling dst from index 0.
    */
   public abstract int copyInto(Object[] dst, int length);

   public abstract ImmutableList asList();

}
