/*
 * A RecyclerView adapter that picks a holder factory for each data item and uses it to create view
 * holders. getItemViewType first looks the factory up by the item's exact class, then falls back
 * to scanning factories that have no data class and asking each one's matcher. The chosen factory
 * turns the item into a view type, and that type is cached so onCreateViewHolder can find the
 * factory again. Bind and lifecycle callbacks cast the holder to BaseViewHolder and forward to it,
 * so each view type must resolve before its holder is created, which is the order RecyclerView
 * calls them in.
 */
package com.lanmerex.TmExApp.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.telegram.ui.Components.RecyclerListView;

public class MultiTypeAdapter extends RecyclerListView.SelectionAdapter {
    /**
     * Returned when no factory matches or the factory rejects the item. It is never cached, so
     * onCreateViewHolder gets no factory for it and builds a default holder.
     */
    static final int TYPE_OF_UNKNOW = Integer.MIN_VALUE;
    static final int MAX_REGISTER_SEQUENCE = Integer.MAX_VALUE - 1;
    static final int NO_SEQUENCE = 0;
    /**
     * Registration sequences step by this amount: the first factory gets 1000, the second 2000,
     * and so on.
     */
    static final int START_REGISTER_SEQUENCE = 1000;
    static final int MAX_SUB_REGISTER_SEQUENCE = 999;
    static final int START_SUB_REGISTER_SEQUENCE = 1;
    @NonNull
    public final AdapterCallback mDomainContext;
    @NonNull
    private final HashMap<Class, HolderFactory> mFactoryMap = new HashMap<>();
    @NonNull
    private final LinkedList<HolderFactory> mFactoryList = new LinkedList<>();
    @NonNull
    private final SparseArray<HolderFactory> mTypeFactoryMap = new SparseArray<>();
    private int mRegisterSequence = START_REGISTER_SEQUENCE;
    /**
     * Shared by reference with whoever calls setData, so outside changes show up here without
     * copying.
     */
    private List<?> mData;


    public MultiTypeAdapter(@NonNull AdapterCallback adapterCallback) {
        this.mDomainContext = adapterCallback;
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public Object getData(int position) {
        // Returns null only when no list is set; a position outside the list still fails in the
        // list itself.
        return mData == null ? null : mData.get(position);
    }

    @Override
    public boolean isEnabled(RecyclerView.ViewHolder holder) {
        return true;
    }

    @Override
    @NonNull
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only holds types that getItemViewType has already produced, so a type not seen there
        // falls through to the default holder.
        HolderFactory factory = mTypeFactoryMap.get(viewType);
        BaseViewHolder result;
        if (factory == null) {
            result = DefaultHolders.createHolder(parent, mDomainContext);
        } else {
            try {
                result = factory.performHolderCreate(parent, mDomainContext, viewType);
            } catch (ClassCastException e) {
                result = DefaultHolders.createHolder(parent, mDomainContext);
            }
        }
        return result;
    }

    /**
     * Left empty, because the payload overload of the RecyclerView callback is overridden below,
     * so normal binding goes through the payload version instead.
     */
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        onViewAttachedToWindow((BaseViewHolder) holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        onViewDetachedFromWindow((BaseViewHolder) holder);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        onViewRecycled((BaseViewHolder) holder);

    }

    @Override
    public int getItemViewType(int position) {
        final Object data = getData(position);
        // Items must be non-null. The lookup matches the exact class only, so a subclass of a
        // registered class falls through to the matcher scan.
        final Class clazz = data.getClass();
        HolderFactory factory = mFactoryMap.get(clazz);
        // Factories without a data class are matched one by one
        if (factory == null) {
            // Scans in registration order, and the first factory whose matcher accepts the item
            // wins.
            final Iterator<HolderFactory> iterator = mFactoryList.iterator();
            while (iterator.hasNext()) {
                HolderFactory factoryIndex = iterator.next();
                final HolderFactory.HolderMatcher matcher = factoryIndex.getFactorySelection();
                if (matcher != null && matcher.matches(data)) {
                    factory = factoryIndex;
                    break;
                }
            }
        }
        int type = TYPE_OF_UNKNOW;
        if (factory != null) {
            try {
                type = factory.makeViewType(getData(position));
            } catch (ClassCastException e){
                type = TYPE_OF_UNKNOW;
            }
        }

        if (type != TYPE_OF_UNKNOW) {
            // A later factory producing the same type number replaces the earlier entry.
            mTypeFactoryMap.put(type, factory);
        }
        return type;
    }

    public MultiTypeAdapter registerHolderFactory(HolderFactory factory) {
        if (factory != null) {
            // The limit is MAX_VALUE - 1 - 1000 - 999 - 1 = 2147481646, which leaves headroom so
            // adding 1000 cannot overflow. Past that point, registration silently ignores further
            // factories.
            if (mRegisterSequence >= MAX_REGISTER_SEQUENCE - START_REGISTER_SEQUENCE - MAX_SUB_REGISTER_SEQUENCE - 1) {
                return this;
            }
            factory.setRegisterSequence(mRegisterSequence);
            mRegisterSequence += START_REGISTER_SEQUENCE;

            // Factories with a data class are keyed by it, so registering a second factory for the
            // same class replaces the first. Factories without one go to the matcher list.
            if (factory.getDataClass() != null) {
                mFactoryMap.put(factory.getDataClass(), factory);
            } else {
                mFactoryList.add(factory);
            }
        }
        return this;
    }


    /**
     * Does not notify RecyclerView. The caller must call a notify method afterwards, as
     * ObservableList does.
     */
    public void setData(List<?> data) {
        this.mData = data;
    }

    @Nullable
    public List<?> getData() {
        return mData;
    }

    public void onViewAttachedToWindow(@NonNull BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        holder.onViewAttachedToWindow();
    }

    public void onViewDetachedFromWindow(@NonNull BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.onViewDetachedFromWindow();
    }

    public void onViewRecycled(@NonNull BaseViewHolder holder) {
        super.onViewRecycled(holder);
        holder.onRecycler();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        onBindViewHolder((BaseViewHolder) holder, position, payloads);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((BaseViewHolder) holder, position);
    }

    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position, @NonNull List<Object> payloads) {
       try {
           // With no payloads the holder rebinds fully. Otherwise each payload must be an Integer,
           // so payloads [3, 5] give two onUpdate calls. A non-Integer payload or a mismatched
           // data type ends binding silently, and later payloads are skipped.
           if (payloads.isEmpty()) {
               holder.onBindData(getData(position));
           } else {
               for (Object payload : payloads) {
                   holder.onUpdate(getData(position), (Integer) payload);
               }
           }
       } catch (ClassCastException e){

       }
    }


}
