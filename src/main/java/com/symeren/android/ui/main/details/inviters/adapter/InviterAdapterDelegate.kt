/*
 * Binds each InviteeInfo in a list to a row that shows an avatar, a name and a status button, and
 * sends row and button taps to an InviterActionListener. InvitersAdapter registers it as the only
 * delegate in its AdapterDelegatesManager, which calls isForViewType, creates holders and calls
 * onBindViewHolder for each position. The holder looks up its child views once, when it is built,
 * so bind only resets content and click handlers on each rebind.
 */
package com.symeren.android.ui.main.details.inviters.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.model.invite.InviteeInfo
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor

class InviterAdapterDelegate(val context: Context, val callback: InviterActionListener) : AdapterDelegate<List<InviteeInfo>> {

    /**
     * Returns true for every position, so this delegate handles every item in the list it is
     * given.
     */
    override fun isForViewType(items: List<InviteeInfo>, position: Int): Boolean {
        return true
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {

        return InviterViewHolder(parent.inflate(R.layout.list_item_inviter))
    }

    /**
     * payloads are ignored, so each bind redraws the whole row. The cast holds because
     * onCreateViewHolder only builds InviterViewHolder.
     */
    override fun onBindViewHolder(items: List<InviteeInfo>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        val item = items[position]

        (holder as InviterViewHolder).bind(item)
    }

    private inner class InviterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val avatar: SimpleDraweeView = itemView.findViewById(R.id.item_inviter_iv)
        private val tvName: TypefaceTextView = itemView.findViewById(R.id.item_inviter_tv_name)
        private val btnAccept: FrameLayout = itemView.findViewById(R.id.item_inviter_btn_action)
        private val tvAccept: TypefaceTextView = itemView.findViewById(R.id.item_inviter_tv_action)

        fun bind(invite: InviteeInfo) {
            // Prefixes the stored avatar path with a fixed media host before passing it to the
            // Fresco view.
            avatar.setImageURI("https://media.example/${invite.userAvatar}")

            tvName.text = invite.userName

            // A disabled view receives no clicks, so the accept handler below fires only for
            // available invites.
            btnAccept.isEnabled = invite.isAvailable
            btnAccept.onClick { callback.onInviteClicked(invite.userId) }

            // statusColor and statusIcon are resource ids, and an icon of 0 leaves the label
            // without a start drawable.
            tvAccept.textColor = ContextCompat.getColor(context, invite.statusColor)
            tvAccept.text = invite.getStatusText(context)
            tvAccept.setCompoundDrawablesWithIntrinsicBounds(invite.statusIcon, 0, 0, 0)

            // The whole row reports invite.userLevel through onUserClicked, replacing the listener
            // set by the previous bind.
            itemView.onClick { callback.onUserClicked(invite.userLevel) }
        }
    }

    /**
     * Both methods receive an Int taken from the invite that is shown.
     */
    interface InviterActionListener {
        fun onUserClicked(userId: Int)

        fun onInviteClicked(userId: Int)
    }
}
