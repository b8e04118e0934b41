package com.symeren.android.cache;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * Base logic for recycler view adapter delegate which handles certain pre defined type of view.
 */

public interface AdapterDelegate<T> {

    /**
     * RecyclerView delegates are picked per item and position, so this check should be cheap.
     */
    boolean isForViewType(T item, int position);

    RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent);

    /**
     * Payloads follow RecyclerView's convention: an empty list asks for a full bind.
     */
    void onBindViewHolder(T item, int position, RecyclerView.ViewHolder viewHolder, List<? extends Object> payloads);
}
