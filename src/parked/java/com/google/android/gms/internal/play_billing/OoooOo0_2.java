/*
 * Read-only collection base: add, addAll, clear, remove, removeAll and retainAll all throw
 * UnsupportedOperationException, and toArray fills arrays through the abstract OooO0O0. A subclass
 * that keeps a backing array can expose it through OooOOo with the bounds OooO and OooO0oO, so
 * that toArray copies that slice directly. Stream, spliterator, forEach and removeIf calls
 * delegate to the default Collection implementations.
 */
package com.google.android.gms.internal.play_billing;

import java.lang.Iterable$_CC;
import java.util.Collection;
import java.util.Collection$_CC;
import java.util.Spliterator$Wrapper;
import java.util.Spliterators;
import java.util.stream.Stream$Wrapper;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Spliterator;
import java.util.function.Consumer;
import java.util.function.IntFunction;
import java.util.function.Predicate;
import java.util.stream.Stream;

public abstract class OoooOo0_2 extends AbstractCollection implements Serializable, Collection {
    /**
     * toArray() passes on this shared empty array. An empty collection therefore returns this same
     * instance, and a non-empty one gets a new Object[] of exact size.
     */
    private static final Object[] OooOOOO = new Object[0];

    OoooOo0_2() {
    }

    /**
     * The default offsets throw. toArray reads them only when OooOOo returns an array, so a
     * subclass returning one without overriding these makes toArray throw
     * UnsupportedOperationException whenever the given array is too short.
     */
    int OooO() {
        throw new UnsupportedOperationException();
    }

    int OooO0oO() {
        throw new UnsupportedOperationException();
    }

    public abstract OooooO0_2 OooOOO0();

    abstract int OooO0O0(Object[] objArr, int i);

    @Override
    public abstract boolean contains(Object obj);

    abstract boolean OooOOOO();

    @Override
    public final boolean add(Object obj) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(java.util.Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void clear() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean remove(Object obj) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean removeAll(java.util.Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean retainAll(java.util.Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void forEach(Consumer consumer) {
        Iterable$_CC.$default$forEach(this, consumer);
    }

    @Override
    public Stream parallelStream() {
        return Stream$Wrapper.convert(parallelStream_2());
    }

    @Override
    public boolean removeIf(Predicate predicate) {
        return Collection$_CC.$default$removeIf(this, predicate);
    }

    @Override
    public Spliterator spliterator() {
        return Spliterator$Wrapper.convert(spliterator_2());
    }

    @Override
    public Stream stream() {
        return Stream$Wrapper.convert(stream_2());
    }

    @Override
    public Object[] toArray(IntFunction function) {
        return Collection$_CC.$default$toArray(this, function);
    }

    @Override
    public java.util.stream.Stream parallelStream_2() {
        return Collection$_CC.$default$parallelStream(this);
    }

    @Override
    public final java.util.Spliterator spliterator_2() {
        // Builds the spliterator from this collection's iterator and size, with a fixed
        // characteristics value.
        return Spliterators.spliterator(this, 1296);
    }

    @Override
    public java.util.stream.Stream stream_2() {
        return Collection$_CC.$default$stream(this);
    }

    @Override
    public final Object[] toArray() {
        return toArray(OooOOOO);
    }

    Object[] OooOOo() {
        return null;
    }

    @Override
    public final Object[] toArray(Object[] objArr) {
        // A null array throws NullPointerException before anything else.
        objArr.getClass();
        int size = size();
        int length = objArr.length;
        // When the array is too short, for example size 3 and length 2, the result is a new
        // length-3 array of the same component type, or a copy of the backing slice when one
        // exists.
        if (length < size) {
            Object[] internalArray = OooOOo();
            if (internalArray != null) {
                return Arrays.copyOfRange(internalArray, OooO(), OooO0oO(), objArr.getClass());
            }
            if (length != 0) {
                objArr = Arrays.copyOf(objArr, 0);
            }
            objArr = Arrays.copyOf(objArr, size);
        } else if (length > size) {
            // When the array is longer than needed, for example size 3 and length 5, null goes at
            // index 3 to mark the end and index 4 keeps its old value.
            objArr[size] = null;
        }
        // The subclass writes its elements starting at index 0.
        OooO0O0(objArr, 0);
        return objArr;
    }
}
