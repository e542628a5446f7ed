package com.lanmerex.TmExApp.adapter;

import android.view.ViewGroup;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.telegram.ui.Components.RecyclerListView;

import java.util.HashMap;
import java.util.List;

/**
 * A list adapter whose holders share one typed domain context C. Each item is shown by the
 * HolderFactor registered for its exact class (a later factory for the same class replaces the
 * earlier); an item no factory takes gets an empty row of no size.
 */
public class SuperAdapter<C extends DomainContext> extends RecyclerListView.SelectionAdapter {

    private static final int TYPE_UNKNOWN = 0;

    @NonNull
    public final C mDomainContext;
    private final HashMap<Class<?>, HolderFactor<?>> factoryByClass = new HashMap<>();
    private final HashMap<Integer, HolderFactor<?>> factoryByType = new HashMap<>();
    private int nextViewType = 1;
    private List<?> data;

    public SuperAdapter(@NonNull C domainContext) {
        this.mDomainContext = domainContext;
    }

    public SuperAdapter<C> registerHolderFactory(HolderFactor<?> factory) {
        if (factory != null) {
            HolderFactor<?> old = factoryByClass.put(factory.getDataClass(), factory);
            factory.viewType = old != null ? old.viewType : nextViewType++;
            factoryByType.put(factory.viewType, factory);
        }
        return this;
    }

    public void setData(List<?> data) {
        this.data = data;
    }

    public List<?> getData() {
        return data;
    }

    public Object getData(int position) {
        return data == null ? null : data.get(position);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getData(position);
        HolderFactor<?> factory = item == null ? null : factoryByClass.get(item.getClass());
        return factory == null ? TYPE_UNKNOWN : factory.viewType;
    }

    @Override
    public boolean isEnabled(RecyclerView.ViewHolder holder) {
        return true;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        HolderFactor<?> factory = factoryByType.get(viewType);
        SuperViewHolder holder;
        if (factory == null) {
            Space space = new Space(parent.getContext());
            space.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
            holder = new SuperViewHolder<>(space);
        } else {
            holder = factory.createHolder(parent, viewType);
        }
        holder.mDomainContext = mDomainContext;
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bind((SuperViewHolder) holder, position, null);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        bind((SuperViewHolder) holder, position, payloads);
    }

    @SuppressWarnings("unchecked")
    private void bind(SuperViewHolder holder, int position, List<?> payloads) {
        Object item = getData(position);
        if (payloads == null || payloads.isEmpty()) {
            holder.onBindData(item);
            return;
        }
        for (Object payload : payloads) {
            if (payload instanceof Integer) {
                holder.onUpdate(item, (Integer) payload);
            } else {
                holder.onBindData(item);
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ((SuperViewHolder) holder).onViewAttachedToWindow();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        ((SuperViewHolder) holder).onViewDetachedFromWindow();
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        ((SuperViewHolder) holder).onRecycler();
    }
}
