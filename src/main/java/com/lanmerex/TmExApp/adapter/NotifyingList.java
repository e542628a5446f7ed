/*
 * Wraps a backing List so that each change made through this wrapper is reported, with its
 * positions, to an attached MultiTypeAdapter and to any observers registered on notifier. Methods
 * that change the list update data first and then fire the matching notifier callback; query
 * methods delegate straight to data. attach and setData give the adapter the same list object this
 * wrapper holds, so changes must go through this class for anyone to be notified. Changes whose
 * positions are not known, such as bulk removals, are reported as a whole-data change.
 */
package com.lanmerex.TmExApp.adapter;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Spliterator;
import java.util.function.Consumer;
import java.util.function.IntFunction;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

public class NotifyingList<T> extends SelectGroupAdapter<T> implements Attachable {

    /**
     * Each callback first informs the adapter, when one is attached, and then calls super, which
     * relays the event to every observer in notifier.observers.
     */
    public final CompositeObserver notifier = new CompositeObserver() {
        @Override
        public void onChanged() {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            super.onChanged();
        }

        @Override
        public void onItemRangeChanged(int position, int count, Object payload) {
            if (adapter != null) {
                adapter.notifyItemRangeChanged(position, count, payload);
            }

            super.onItemRangeChanged(position, count, payload);
        }

        @Override
        public void onItemRangeInserted(int position, int count) {
            if (adapter != null) {
                adapter.notifyItemRangeInserted(position, count);
            }

            super.onItemRangeInserted(position, count);
        }

        @Override
        public void onItemRemoved(int position, Object payload) {
            // The adapter receives only the position; the removed element reaches the other
            // observers as the payload.
            if (adapter != null) {
                adapter.notifyItemRemoved(position);
            }

            super.onItemRemoved(position, payload);
        }

        @Override
        public void onItemChanged(int position) {
            if (adapter != null) {
                // A change to one item is sent as a range change of length 1.
                adapter.notifyItemRangeChanged(position, 1);
            }

            super.onItemChanged(position);
        }
    };
    /**
     * The backing list, passed unchanged to the adapter in attach and setData. attach compares the
     * old adapter's data to it by identity to decide whether that adapter still shows this list.
     */
    public List<T> data;
    public MultiTypeAdapter adapter;

    /**
     * Defaults to a LinkedList, so index-based calls such as get(int) walk the list from one end.
     */
    public NotifyingList() {
        this(new LinkedList<>());
    }

    public NotifyingList(List<T> data) {
        this.data = data;
    }

    @Override
    public void attach(MultiTypeAdapter adapter) {
        var old = this.adapter;
        // Detaches the old adapter only while it still shows this list's data, compared by
        // identity. An adapter that has since been given other data is left alone.
        if (old != null && old.getData() == this.data) {
            old.setData(null);
            old.notifyDataSetChanged();
        }

        this.adapter = adapter;
        // Passing null only detaches; otherwise the new adapter receives the data and a full
        // refresh.
        if (this.adapter != null) {
            this.adapter.setData(data);
            this.adapter.notifyDataSetChanged();
        }
    }

    public void notifyItemRangeChanged2(int start, int end) {
        // end is inclusive: start 3 and end 5 report a count of 3 items.
        notifier.onItemRangeChanged(start, end - start + 1, null);
    }

    public void notifyItemRangeChangedWithPayload(int start, int end, int payload) {
        // Uses the same inclusive range and boxes the int as the change payload.
        notifier.onItemRangeChanged(start, end - start + 1, payload);
    }

    public void notifyDataChanged() {
        notifier.onChanged();
    }

    public void replaceData(Collection<? extends T> newArray) {
        // Refills the existing list in place instead of swapping the reference, so the adapter
        // keeps reading the same object. The backing list must therefore support clear and addAll.
        this.data.clear();
        this.data.addAll(newArray);

        notifier.onChanged();
    }

    public MultiTypeAdapter getAdapter()
    {
        return adapter;
    }

    /*============================================================*/
    /*===========================List Compat======================*/
    /*============================================================*/

    public void setData(List<T> data) {
        // Unlike replaceData, this swaps the reference. The attached adapter is given the new list
        // before the whole-change notification goes out.
        this.data = data;

        if (adapter != null) {
            adapter.setData(data);
        }
        notifier.onChanged();
    }

    @Override
    public void add(int index, T element) {
        // An index out of range throws from data before anything is reported.
        data.add(index, element);
        notifier.onItemRangeInserted(index, 1);
    }

    @Override
    public boolean add(T object) {
        // The index is read before adding, because the old size is the appended item's position:
        // with 4 items, one insert at position 4 is reported.
        var index = data.size();
        if (data.add(object)) {
            notifier.onItemRangeInserted(index, 1);
            return true;
        }
        return false;
    }

    @Override
    public boolean addAll(int index, Collection<? extends T> objects) {
        // The count is read before inserting. Nothing is reported when addAll leaves the list
        // unchanged, for example with an empty collection.
        var size = objects.size();
        if (data.addAll(index, objects)) {
            notifier.onItemRangeInserted(index, size);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean addAll(Collection<? extends T> objects) {
        // Index and size are read before appending: with 4 items and 3 added, an insert of 3 at
        // position 4 is reported.
        var index = data.size();
        var size = objects.size();
        if (data.addAll(objects)) {
            notifier.onItemRangeInserted(index, size);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void clear() {
        // Clearing is reported as a whole change rather than as a removed range.
        data.clear();
        notifier.onChanged();
    }

    @Override
    public boolean contains(Object object) {
        // The query, iterator and stream methods below delegate straight to data and fire nothing.
        // Changes made through a returned iterator or subList do not pass through the notifier.
        return data.contains(object);
    }

    @Override
    public boolean containsAll(Collection<?> objects) {
        return data.containsAll(objects);
    }

    @Override
    public void forEach(Consumer<? super T> action) {
        data.forEach(action);
    }

    @Override
    public T get(int index) {
        return data.get(index);
    }

    @Override
    public int indexOf(Object object) {
        return data.indexOf(object);
    }

    @Override
    public boolean isEmpty() {
        return data.isEmpty();
    }

    @Override
    public Iterator<T> iterator() {
        return data.iterator();
    }

    @Override
    public int lastIndexOf(Object object) {
        return data.lastIndexOf(object);
    }

    @Override
    public ListIterator<T> listIterator() {
        return data.listIterator();
    }

    @Override
    public ListIterator<T> listIterator(int index) {
        return data.listIterator(index);
    }

    @Override
    public Stream<T> parallelStream() {
        return data.parallelStream();
    }

    @Override
    public T remove(int index) {
        // The removed element is sent to observers as the payload; an out-of-range index throws
        // from data before anything is reported.
        var target = data.remove(index);
        notifier.onItemRemoved(index, target);
        return target;
    }

    @Override
    public boolean remove(Object object) {
        // The position is looked up first because removal by object does not say where the item
        // was. Only the first equal element is removed.
        var index = data.indexOf(object);
        if (index >= 0) {
            var target = data.remove(index);
            notifier.onItemRemoved(index, target);
            return true;
        }

        return false;
    }

    @Override
    public boolean removeAll(Collection<?> objects) {
        // Bulk removals do not give the affected positions, so they are reported as a whole
        // change, and only when the list actually changed.
        if (data.removeAll(objects)) {
            notifier.onChanged();
            return true;
        }
        return false;
    }

    @Override
    public boolean removeIf(Predicate<? super T> filter) {
        // Reported the same way as removeAll: one whole change, and only if something was removed.
        if (data.removeIf(filter)) {
            notifier.onChanged();
            return true;
        }
        return false;
    }

    @Override
    public void replaceAll(UnaryOperator<T> operator) {
        data.replaceAll(operator);
        notifier.onChanged();
    }

    @Override
    public boolean retainAll(Collection<?> objects) {
        if (data.retainAll(objects)) {
            notifier.onChanged();
            return true;
        }
        return false;
    }

    @Override
    public T set(int index, T element) {
        // Replacing an element reports a single-item change at that index and returns the previous
        // element.
        var result = data.set(index, element);
        notifier.onItemChanged(index);
        return result;
    }

    @Override
    public int size() {
        return data.size();
    }

    @Override
    public void sort(Comparator<? super T> c) {
        data.sort(c);
        notifier.onChanged();
    }

    @Override
    public Spliterator<T> spliterator() {
        return data.spliterator();
    }

    @Override
    public Stream<T> stream() {
        return data.stream();
    }

    @Override
    public List<T> subList(int fromIndex, int toIndex) {
        return data.subList(fromIndex, toIndex);
    }

    @Override
    public Object[] toArray() {
        return data.toArray();
    }

    @Override
    public <A> A[] toArray(A[] a) {
        return data.toArray(a);
    }

    @Override
    public <A> A[] toArray(IntFunction<A[]> generator) {
        return data.toArray(generator);
    }

    /** The backing list itself (the same object as data), e.g. for sorting in place before notifyDataChanged. */
    public List<T> getMData() {
        return data;
    }

    /** Same as attach: shows this list in the adapter (a CompositeAdapter, whose children then see it). */
    public void attachAdapter(MultiTypeAdapter adapter) {
        attach(adapter);
    }

    /** Rows start to end (inclusive) changed, with payload naming the change. */
    public void notifyRangeChanged(int start, int end, int payload) {
        notifyItemRangeChangedWithPayload(start, end, payload);
    }
}
