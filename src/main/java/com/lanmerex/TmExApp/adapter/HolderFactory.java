package com.lanmerex.TmExApp.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.LinkedList;

/**
 * Creates the holders for one kind of item of a MultiTypeAdapter. A factory is found for an item
 * either by the item's exact class (getDataClass) or, for factories made without a class, by its
 * matcher (getFactorySelection). The adapter gives each factory a register sequence (1000, 2000,
 * ...); a view type is that sequence plus the 1-based index of the first registered sub-type
 * matcher that matches the item (0 when none does), and createHolder receives that offset back.
 */
public abstract class HolderFactory {

    private final Class mDataClass;
    private final HolderMatcher mFactorySelection;
    private final LinkedList<HolderMatcher> mSubTypeSelections = new LinkedList<>();
    private int mSequence;

    /** For subclasses that keep the class, matcher and sequence themselves. */
    protected HolderFactory() {
        this.mDataClass = null;
        this.mFactorySelection = null;
    }

    public HolderFactory(Class dataClass) {
        this.mDataClass = dataClass;
        this.mFactorySelection = null;
    }

    public HolderFactory(HolderMatcher factorySelection) {
        this.mDataClass = null;
        this.mFactorySelection = factorySelection;
    }

    public Class getDataClass() {
        return mDataClass;
    }

    public HolderMatcher getFactorySelection() {
        return mFactorySelection;
    }

    public int getRegisterSequence() {
        return mSequence;
    }

    public void setRegisterSequence(int sequence) {
        mSequence = sequence;
    }

    /** Adds a sub-type matcher and returns its 1-based index, or 0 when 999 are registered. */
    public int registerSubViewTypeSelection(HolderMatcher selection) {
        if (mSubTypeSelections.size() >= MultiTypeAdapter.MAX_SUB_REGISTER_SEQUENCE) {
            return 0;
        }
        mSubTypeSelections.add(selection);
        return mSubTypeSelections.size();
    }

    public int makeViewType(Object data) {
        int subType = 0;
        for (int i = 0; i < mSubTypeSelections.size(); i++) {
            if (mSubTypeSelections.get(i).matches(data)) {
                subType = i + 1;
                break;
            }
        }
        return getRegisterSequence() + subType;
    }

    /**
     * Turns the adapter's view type back into the sub-type offset, creates the holder and gives it
     * the adapter's callbacks.
     */
    public BaseViewHolder performHolderCreate(@NonNull ViewGroup parent, AdapterCallback callback, int viewType) {
        int sequence = getRegisterSequence();
        if (viewType >= sequence) {
            viewType = viewType - sequence;
        }
        BaseViewHolder holder = createHolder(parent, viewType);
        holder.mDomainContext = callback;
        return holder;
    }

    protected abstract BaseViewHolder createHolder(ViewGroup parent, int viewType);

    public interface HolderMatcher {

        boolean matches(Object data);
    }
}
