/*
 * Builds and binds the single row type of the people search list: it accepts every position,
 * inflates list_item_people_search and fills the holder with the user's name, handle and avatar.
 * Tapping a row passes the user's id to the SearchSelectionListener given at construction.
 */
package com.symeren.android.ui.main.explore.search.people.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.facebook.drawee.view.SimpleDraweeView
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.model.user.User
import com.symeren.android.ui.main.explore.search.SearchSelectionListener
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate
import org.jetbrains.anko.onClick

class PeopleSearchDelegate(
        val callback: SearchSelectionListener
) : AdapterDelegate<List<User>> {

    /**
     * Returns true for every position, so the manager routes all rows here.
     */
    override fun isForViewType(list: List<User>, position: Int): Boolean {
        return true
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return PersonViewHolder(parent.inflate(R.layout.list_item_people_search))
    }

    /**
     * The cast holds because onCreateViewHolder here only builds PersonViewHolder; payloads are
     * ignored and the whole row is rebound.
     */
    override fun onBindViewHolder(list: List<User>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        (holder as PersonViewHolder).bind(list[position])
    }

    private inner class PersonViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val tvName: TypefaceTextView = itemView.findViewById(R.id.item_search_people_tv_name)
        private val tvUserName: TypefaceTextView = itemView.findViewById(R.id.item_search_people_tv_user_name)
        private val avatarView: SimpleDraweeView = itemView.findViewById(R.id.item_search_people_iv_avatar)

        fun bind(user: User) {

            tvName.text = user.name
            // Prefixes the handle, so userName "abc" shows as "@abc".
            tvUserName.text = "@${user.userName}"
            avatarView.setImageURI("https://media.example/${user.avatarUrl}")
            // Set again on every bind so a recycled row reports the user it now shows.
            itemView.onClick { callback.onResultSelected(user.userId) }
        }
    }
}
