/*
 * Shows each User of a mention list as a row with an avatar, a username and a name, and reports
 * the tapped row's username through MentionCallback. The adapter's delegate manager calls
 * onCreateViewHolder to inflate a row and then onBindViewHolder to fill a MentionViewHolder for a
 * position. All rows share the callback passed at construction.
 */
package com.symeren.android.ui.main.comments.adapter.mentions

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.facebook.drawee.view.SimpleDraweeView
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.model.user.User
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate
import org.jetbrains.anko.onClick

class MentionItemDelegate(val callback: MentionCallback) : AdapterDelegate<List<User>> {

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return MentionViewHolder(parent.inflate(R.layout.list_item_mention))
    }

    /**
     * Matches every position, so in a manager that holds only this delegate every row uses this
     * view type.
     */
    override fun isForViewType(data: List<User>, position: Int): Boolean {
        return true
    }

    override fun onBindViewHolder(data: List<User>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        (holder as MentionViewHolder).bind(data[position])
    }

    private inner class MentionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val avatarView = itemView.findViewById<SimpleDraweeView>(R.id.item_mention_iv)
        private val tvUserName = itemView.findViewById<TypefaceTextView>(R.id.item_mention_tv_username)
        private val tvName = itemView.findViewById<TypefaceTextView>(R.id.item_mention_tv_name)

        fun bind(user: User) {
            avatarView.setImageURI("https://media.example/" + user.avatarUrl)
            tvUserName.text = user.userName
            tvName.text = user.name

            // The listener is replaced on every bind, so a recycled row reports the user it was
            // bound to last.
            itemView.onClick {
                callback.onMentionSelected(user.userName)
            }
        }
    }

    interface MentionCallback {
        fun onMentionSelected(mention: String)
    }
}
