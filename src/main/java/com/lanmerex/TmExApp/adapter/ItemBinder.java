/*
 * Maps a data item to an adapter view type and creates holders for that type. A binder is keyed
 * either by a data class or by a factory selector. Its register sequence is a base value, and each
 * registered sub-type selector adds an offset starting at 1, so a view type is the sequence plus
 * the offset. performHolderCreate turns a view type back into that offset before calling the
 * subclass's createHolder.
 */
package com.lanmerex.TmExApp.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.LinkedList;

public abstract class ItemBinder extends HolderFactory {

    private final Class<Object> mDataClass;
    private final SubTypeSelector mFactorySelection;
    private final LinkedList<SubTypeSelector> mSubTypeSelections;
    private int mSequence;

    public ItemBinder(Class dataClass) {
        mSubTypeSelections = new LinkedList<>();
        this.mDataClass = dataClass;
        this.mFactorySelection = null;
    }

    public ItemBinder(SubTypeSelector factorySelection) {
        mSubTypeSelections = new LinkedList<>();
        this.mDataClass = null;
        this.mFactorySelection = factorySelection;
    }

    /**
     * Checks selectors in registration order and returns the first match's 1-based position, or 0
     * when none match. When several selectors match, the earlier one wins.
     */
    public final int resolveSubType(Object data) {
        for (int i = 0; i < mSubTypeSelections.size(); i++) {
            SubTypeSelector selection = mSubTypeSelections.get(i);
            if (selection.matches(data)) {
                return i + 1;
            }
        }

        return 0;
    }

    public Class<Object> getDataClass() {
        return mDataClass;
    }

    public SubTypeSelector getFactorySelection() {
        return mFactorySelection;
    }

    public int getRegisterSequence() {
        return mSequence;
    }

    /**
     * With sequence 10 and the second selector matching, the view type is 12; with no match it is
     * 10.
     */
    public int makeViewType(Object data) {
        return mSequence + resolveSubType(data);
    }

    public BaseViewHolder performHolderCreate(@NonNull ViewGroup parent, DomainContext mDomainContext, int viewType) {
        int sequence = mSequence;
        // Strips the base sequence so createHolder sees the sub-type offset: sequence 10 and
        // viewType 12 pass 2 to createHolder.
        if (viewType >= sequence) {
            viewType = viewType - sequence;
        }

        BaseViewHolder holder = createHolder(parent, viewType);
        holder.mDomainContext = mDomainContext;
        return holder;
    }

    public abstract BaseViewHolder createHolder(ViewGroup parent, int viewType);

    public int registerSubViewTypeSelection(SubTypeSelector selection) {
        // Allows at most 1000 selectors; once full, the selector is ignored and 0 is returned.
        // Otherwise the returned 1-based index is the value resolveSubType gives when this
        // selector matches.
        if (mSubTypeSelections.size() > 999) {
            return 0;
        } else {
            mSubTypeSelections.add(selection);
            return mSubTypeSelections.size();
        }
    }

    public void setRegisterSequence(int sequence) {
        mSequence = sequence;
    }

    public interface SubTypeSelector extends HolderFactory.HolderMatcher {

        boolean matches(Object data);
    }
}
