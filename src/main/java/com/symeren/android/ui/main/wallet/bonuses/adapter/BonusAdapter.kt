/*
 * Holds a list of wallet records for a RecyclerView and passes view-type choice, holder creation
 * and binding to a delegate manager, which has a single bonus row delegate registered. Callers
 * replace the whole list through setItems.
 */
package com.symeren.android.ui.main.wallet.bonuses.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.symeren.android.cache.AdapterDelegatesManager
import com.symeren.android.model.wallet.record.WalletRecord

internal class BonusAdapter(
        context: Context,
        walletBonusCallback: BonusAdapterDelegate.BonusCallback
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The manager is typed on the whole list, so each call passes items plus a position and the
     * delegate reads the record itself.
     */
    private val delegates: AdapterDelegatesManager<List<WalletRecord>> = AdapterDelegatesManager()
    private val items: MutableList<WalletRecord> = mutableListOf()

    init {
        // BonusAdapterDelegate.isForViewType returns true for every position, so this one delegate
        // serves every row.
        delegates.addDelegate(BonusAdapterDelegate(context, walletBonusCallback))
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int): Int {
        return delegates.getItemViewType(items, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return delegates.onCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegates.onBindViewHolder(items, position, holder)
    }

    /**
     * The records are copied into items, so later changes to the caller's list are not seen until
     * setItems runs again. An empty list clears every row, and notifyDataSetChanged redraws
     * everything without item animations.
     */
    fun setItems(list: List<WalletRecord>) {
        this.items.clear()
        this.items.addAll(list)
        notifyDataSetChanged()
    }
}
