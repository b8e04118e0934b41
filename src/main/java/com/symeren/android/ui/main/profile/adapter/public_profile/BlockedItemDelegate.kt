/*
 * Supplies a row type for the profile list that matches any BaseModelImpl item. It inflates the
 * blocked-profile layout for that item and binds no data, so the row shows only what the layout
 * itself contains.
 */
package com.symeren.android.ui.main.profile.adapter.public_profile

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.model.base.impl.BaseModelImpl
import com.symeren.android.model.base2.BaseModel
import com.symeren.android.util.inflate

class BlockedItemDelegate :
        AdapterDelegate<ArrayList<BaseModel>> {

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return BlockedViewHolder(parent.inflate(R.layout.list_item_blocked_public_profile))
    }

    override fun onBindViewHolder(list: ArrayList<BaseModel>, position: Int,
                                  holder: RecyclerView.ViewHolder, payloads: List<Any>) {}

    override fun isForViewType(list: ArrayList<BaseModel>, position: Int): Boolean {
        // The match is by type alone; position must be a valid index into list.
        return list[position] is BaseModelImpl
    }

    inner class BlockedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
