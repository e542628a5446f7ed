package com.lanmerex.TmExApp.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.AbstractList;
import java.util.Collection;
import java.util.List;

/**
 * A list that a SuperAdapter shows: setAdapter hands the adapter this list, and every change made
 * through it is reported to that adapter with its positions.
 */
public class ListModel<T> extends AbstractList<T> {

    private final List<T> data;
    private RecyclerView.Adapter<?> adapter;

    public ListModel(List<T> data) {
        this.data = data;
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        this.adapter = adapter;
        if (adapter instanceof SuperAdapter) {
            ((SuperAdapter<?>) adapter).setData(this);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public T get(int index) {
        return data.get(index);
    }

    @Override
    public int size() {
        return data.size();
    }

    @Override
    public T set(int index, T element) {
        T old = data.set(index, element);
        if (adapter != null) {
            adapter.notifyItemChanged(index);
        }
        return old;
    }

    @Override
    public void add(int index, T element) {
        data.add(index, element);
        if (adapter != null) {
            adapter.notifyItemInserted(index);
        }
    }

    @Override
    public boolean addAll(Collection<? extends T> c) {
        int start = data.size();
        boolean changed = data.addAll(c);
        if (changed && adapter != null) {
            adapter.notifyItemRangeInserted(start, c.size());
        }
        return changed;
    }

    @Override
    public T remove(int index) {
        T old = data.remove(index);
        if (adapter != null) {
            adapter.notifyItemRemoved(index);
        }
        return old;
    }

    @Override
    public void clear() {
        int count = data.size();
        data.clear();
        if (count > 0 && adapter != null) {
            adapter.notifyItemRangeRemoved(0, count);
        }
    }
}
