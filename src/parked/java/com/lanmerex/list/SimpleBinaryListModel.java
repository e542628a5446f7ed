/*
 * Presents the set bits of an int as list items. setValue stores the mask and counts its bits as
 * the size. valueOf(position) finds the position-th lowest set bit, and get turns that bit into an
 * item through the factory. Any attached adapter is notified after each change.
 */
package com.lanmerex.list;

import android.annotation.SuppressLint;

import com.lanmerex.TmExApp.adapter.AbstractBaseList;
import com.lanmerex.TmExApp.adapter.IModel;
import com.lanmerex.TmExApp.adapter.SuperAdapter;

public class SimpleBinaryListModel<D extends BinaryListModel$KeyData> extends AbstractBaseList<D> implements IModel {
    private int mValue = 0;
    private int mSize = 0;
    private SuperAdapter<?> mAdapter = null;
    private final EmptyExternalHangingFactory<D> mFactory;
    public SimpleBinaryListModel(EmptyExternalHangingFactory<D> factory) {
        mFactory = factory;
    }
    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void setAdapter(SuperAdapter<?> adapter) {
        // Re-attaching the same adapter is a no-op and triggers no refresh.
        if (adapter == mAdapter) return;
        // The old adapter is cleared only if it still shows this model, so an adapter already
        // bound to another model keeps its data.
        if (mAdapter != null && mAdapter.getData() == this) {
            mAdapter.setData(null);
            mAdapter.notifyDataSetChanged();
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.setData(this);
            mAdapter.notifyDataSetChanged();
        }
    }



    @SuppressLint("NotifyDataSetChanged")
    public void setValue(int value) {
        // Masking off the sign bit keeps every bit a valid single-bit KeyData; for example, -1
        // becomes 0x7FFFFFFF, giving 31 items.
        value = value&Integer.MAX_VALUE;
        int x = value;
        int k = x&(-x);
        int count = 0;
        //mAdapter.getData() == this 不需要检查这个
        while (x != 0) {
            // Each pass strips the lowest set bit, so the count equals the number of set bits;
            // 0b1010 gives 2.
            x = x - k;
            count++;
            k = x&(-x);
        }

        mValue = value;
        mSize = count;
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Walks set bits from lowest to highest. Example: for mValue 10 (0b1010), position 0 returns 2
     * and position 1 returns 8.
     */
    public int valueOf(int position) {
        if (position < 0 || position >= mSize) {
            throw new IndexOutOfBoundsException();
        }
        int x = mValue;
        int k = x&(-x);
        int index = 0;
        int ret = 0;
        while (x != 0) {
            if (index == position) {
                ret = k;
                break;
            }
            x = x - k;
            index++;
            k = x&(-x);
        }
        return ret;
    }


    @Override
    public int size() {
        return mSize;
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void clear() {
        mValue = 0;
        mSize = 0;
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public D get(int pos) {
        int tr = valueOf(pos);
        // The factory always receives a single-bit value, as BinaryListModel$KeyData requires.
        return mFactory.create(tr);
    }

    public interface EmptyExternalHangingFactory<D extends BinaryListModel$KeyData> {
        D create(int type);
    }
}
