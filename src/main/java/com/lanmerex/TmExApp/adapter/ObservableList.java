/*
 * A List that delegates to an inner list and reports each mutation to an attached
 * MultiTypeAdapter. The adapter is handed the same list instance, so it reads the live data.
 * Single-item inserts, removes and sets send position-level notifications. Bulk removals, sorts,
 * replacements and clears refresh the whole data set. Reads pass straight through, and changes
 * made via iterators, listIterator or subList reach the inner list without any notification.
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

public class ObservableList extends BaseList implements AdapterListApi {
    // Forwards every change of the list to the attached adapter
    private final DataObserver dataObserver = new DataObserver() {
        @Override
        public void onChanged() {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            super.onChanged();
        }

        @Override
        public void onRangeChanged(int positionStart, int itemCount, Object payload) {
            if (adapter != null) {
                adapter.notifyItemRangeChanged(positionStart, itemCount, payload);
            }
            super.onRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onRangeInserted(int positionStart, int itemCount) {
            if (adapter != null) {
                adapter.notifyItemRangeInserted(positionStart, itemCount);
            }
            super.onRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onRemoved(int position, Object value) {
            if (adapter != null) {
                adapter.notifyItemRemoved(position);
            }
            super.onRemoved(position, value);
        }

        @Override
        public void onUpdated(int position) {
            if (adapter != null) {
                // Sends no payload, so the holder does a full rebind.
                adapter.notifyItemRangeChanged(position, 1);
            }
            super.onUpdated(position);
        }
    };
    /**
     * Assigning this field directly skips handing the new list to the adapter. setData keeps the
     * two in step.
     */
    public List data;
    private MultiTypeAdapter adapter;

    public ObservableList(List data) {
        this.data = data;
    }

    public ObservableList() {
        this(new LinkedList());
    }

    public MultiTypeAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(MultiTypeAdapter adapter) {
        // Detaches the old adapter only if it still shows this list's data, so an adapter since
        // given other data keeps it.
        if (this.adapter != null && this.adapter.getData() == data) {
            this.adapter.setData(null);
            this.adapter.notifyDataSetChanged();
        }
        this.adapter = adapter;
        if (this.adapter != null) {
            adapter.setData(data);
            this.adapter.notifyDataSetChanged();
        }
    }

    public void replaceData(Collection collection) {
        // Clearing and refilling keeps the same list instance, so the reference held by the
        // adapter stays valid.
        data.clear();
        data.addAll(collection);
        dataObserver.onChanged();
    }

    public void setData(List list) {
        // Unlike replaceData, this swaps in a new instance and hands it on to the adapter as well.
        this.data = list;
        if (adapter != null) {
            adapter.setData(list);
        }
        dataObserver.onChanged();
    }

    public void notifyRangeChanged(int startPos, int endPos) {
        // endPos is inclusive: start 2 and end 4 notify 3 items.
        this.dataObserver.onRangeChanged(startPos, endPos - startPos + 1, null);
    }

    public void notifyRangeChangedWithPayload(int startPos, int endPos, int payload) {
        // The int payload is boxed to Integer, which MultiTypeAdapter casts back when it calls
        // onUpdate.
        this.dataObserver.onRangeChanged(startPos, endPos - startPos + 1, payload);
    }

    public void notifyDataChanged() {
        this.dataObserver.onChanged();
    }

    @Override
    public boolean add(Object e) {
        // The size is read before adding, because that is the index the new item lands at.
        int insertPos = this.data.size();
        if (this.data.add(e)) {
            this.dataObserver.onRangeInserted(insertPos, 1);
            return true;
        }
        return false;
    }

    @Override
    public void add(int index, Object element) {
        this.data.add(index, element);
        this.dataObserver.onRangeInserted(index, 1);
    }

    @Override
    public boolean addAll(Collection c) {
        int insertPos = this.data.size();
        // The count is read before adding. An empty collection makes addAll return false, so
        // nothing is notified.
        int count = c.size();
        if (this.data.addAll(c)) {
            this.dataObserver.onRangeInserted(insertPos, count);
            return true;
        }
        return false;
    }

    @Override
    public boolean addAll(int index, Collection c) {
        int count = c.size();
        if (this.data.addAll(index, c)) {
            this.dataObserver.onRangeInserted(index, count);
            return true;
        }
        return false;
    }

    @Override
    public void clear() {
        this.data.clear();
        this.dataObserver.onChanged();
    }

    @Override
    public boolean contains(Object o) {
        return this.data.contains(o);
    }

    @Override
    public boolean containsAll(Collection c) {
        return this.data.containsAll(c);
    }

    @Override
    public void forEach(Consumer action) {
        this.data.forEach(action);
    }

    @Override
    public Object get(int index) {
        return this.data.get(index);
    }

    @Override
    public int indexOf(Object o) {
        return this.data.indexOf(o);
    }

    @Override
    public boolean isEmpty() {
        return this.data.isEmpty();
    }

    @Override
    public Iterator iterator() {
        return this.data.iterator();
    }

    @Override
    public int lastIndexOf(Object o) {
        return this.data.lastIndexOf(o);
    }

    @Override
    public ListIterator listIterator() {
        return this.data.listIterator();
    }

    @Override
    public ListIterator listIterator(int index) {
        return this.data.listIterator(index);
    }

    @Override
    public Stream parallelStream() {
        return this.data.parallelStream();
    }

    @Override
    public boolean remove(Object o) {
        // Removes only the first equal element and notifies its position.
        int removePos = this.data.indexOf(o);
        if (removePos >= 0) {
            Object removedNode = this.data.remove(removePos);
            this.dataObserver.onRemoved(removePos, removedNode);
            return true;
        }
        return false;
    }

    @Override
    public Object remove(int index) {
        // An out-of-range index throws from the inner list before any notification is sent.
        Object removedNode = this.data.remove(index);
        this.dataObserver.onRemoved(index, removedNode);
        return removedNode;
    }

    @Override
    public boolean removeAll(Collection c) {
        // The removed positions are not known here, so the whole list is refreshed.
        if (this.data.removeAll(c)) {
            dataObserver.onChanged();
            return true;
        }
        return false;
    }

    @Override
    public boolean removeIf(Predicate filter) {
        if (this.data.removeIf(filter)) {
            dataObserver.onChanged();
            return true;
        }
        return false;
    }

    @Override
    public void replaceAll(UnaryOperator operator) {
        this.data.replaceAll(operator);
        dataObserver.onChanged();
    }

    @Override
    public boolean retainAll(Collection c) {
        if (this.data.retainAll(c)) {
            dataObserver.onChanged();
            return true;
        }
        return false;
    }

    @Override
    public Object set(int index, Object element) {
        // Notifies even when the new element equals the old one.
        Object old = this.data.set(index, element);
        dataObserver.onUpdated(index);
        return old;
    }

    @Override
    public int size() {
        return this.data.size();
    }

    @Override
    public void sort(Comparator c) {
        this.data.sort(c);
        dataObserver.onChanged();
    }

    @Override
    public Spliterator spliterator() {
        return this.data.spliterator();
    }

    @Override
    public Stream stream() {
        return this.data.stream();
    }

    @Override
    public List subList(int fromIndex, int toIndex) {
        // Returns a view of the inner list, so writes through it change the data without notifying
        // the adapter.
        return this.data.subList(fromIndex, toIndex);
    }

    @Override
    public Object[] toArray() {
        return this.data.toArray();
    }

    @Override
    public Object[] toArray(Object[] a) {
        return this.data.toArray(a);
    }

    @Override
    public Object[] toArray(IntFunction generator) {
        return this.data.toArray(generator);
    }
}
