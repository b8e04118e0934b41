package com.symeren.android.cache;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.Collections;

/**
 * Picks, for each position, the delegate that handles the item; the view type is the delegate's
 * key. Delegates are asked in the order of their view types.
 */

public class AdapterDelegatesManager<T> {

    private final SparseArray<AdapterDelegate<? super T>> delegates = new SparseArray<>();

    /**
     * Takes the lowest view type not yet given to a delegate.
     */
    public AdapterDelegatesManager<T> addDelegate(AdapterDelegate<? super T> delegate) {
        int viewType = 0;
        while (delegates.get(viewType) != null) {
            viewType++;
        }
        return addDelegate(viewType, delegate);
    }

    public AdapterDelegatesManager<T> addDelegate(int viewType, AdapterDelegate<? super T> delegate) {
        delegates.put(viewType, delegate);
        return this;
    }

    /**
     * {@code manager + delegate} adds the delegate, as {@link #addDelegate(AdapterDelegate)} does.
     */
    public AdapterDelegatesManager<T> plus(AdapterDelegate<? super T> delegate) {
        return addDelegate(delegate);
    }

    public int getItemViewType(T items, int position) {
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.valueAt(i).isForViewType(items, position)) {
                return delegates.keyAt(i);
            }
        }
        throw new IllegalArgumentException("No delegate handles the item at position " + position);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return delegates.get(viewType).onCreateViewHolder(parent);
    }

    public void onBindViewHolder(T items, int position, RecyclerView.ViewHolder holder) {
        delegates.get(holder.getItemViewType()).onBindViewHolder(items, position, holder, Collections.emptyList());
    }
}
