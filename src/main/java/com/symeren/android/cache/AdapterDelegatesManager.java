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

    private final SparseArray<AdapterDelegate<T>> delegates = new SparseArray<>();

    /**
     * Takes the lowest view type not yet given to a delegate.
     */
    public AdapterDelegatesManager<T> addDelegate(AdapterDelegate<T> delegate) {
        int viewType = delegates.size();
        while (delegates.get(viewType) != null) {
            viewType++;
        }
        return addDelegate(viewType, delegate);
    }

    public AdapterDelegatesManager<T> addDelegate(int viewType, AdapterDelegate<T> delegate) {
        delegates.put(viewType, delegate);
        return this;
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
