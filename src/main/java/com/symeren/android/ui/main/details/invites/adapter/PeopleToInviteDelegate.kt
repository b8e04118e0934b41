/*
 * Binds one invitee row: the avatar, the name and an action button. The button's text, colour,
 * icon and enabled state come from the item's invite status. The delegate claims every position.
 * Clicks are reported through PeopleToInviteCallback, and the button sets the row to PENDING
 * locally before the callback runs. The adapter's status methods later change the same InviteeItem
 * and bind it again.
 */
package com.symeren.android.ui.main.details.invites.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.invite.InviteStatus
import com.symeren.android.model.invite.InviteeItem
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor

class PeopleToInviteDelegate(val context: Context, val callback: PeopleToInviteCallback) : AdapterDelegate<List<InviteeItem>> {

    /**
     * Inner so that bind and bindAction can read the delegate's context and callback.
     */
    private inner class PeopleToInviteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val avatarView = itemView.findViewById<SimpleDraweeView>(R.id.item_people_to_invite_iv)
        private val nameView = itemView.findViewById<TypefaceTextView>(R.id.item_people_to_invite_tv_name)
        private val actionButton = itemView.findViewById<FrameLayout>(R.id.item_people_to_invite_btn_action)
        private val actionText = itemView.findViewById<TypefaceTextView>(R.id.item_people_to_invite_tv_action)

        fun bind(invitee: InviteeItem) {
            avatarView.setImageURI("https://media.example/${invitee.avatarUrl}")
            nameView.text = invitee.name
            bindAction(invitee)

            // Listeners are set again on every bind and capture the current invitee, so a recycled
            // holder reports the row it now shows. The status is set to PENDING and the action
            // area is bound again before the callback, so the button changes at once without the
            // adapter being notified.
            actionButton.onClick {
                invitee.inviteStatus = InviteStatus.PENDING
                bindAction(invitee)
                callback.onInviteClicked(invitee.id, invitee.resourceType, invitee.id)
            }

            itemView.onClick {
                callback.onItemClicked(invitee.id)
            }
        }

        private fun bindAction(invitee: InviteeItem) {
            actionText.text = invitee.getStatusText(context)
            actionText.textColor = ContextCompat.getColor(context, invitee.getStatusColor())
            actionText.setCompoundDrawablesWithIntrinsicBounds(invitee.getStatusIcon(), 0, 0, 0)
            // The button is enabled only while isAvailable returns true for the current status.
            actionButton.isEnabled = invitee.isAvailable()
        }

    }

    /**
     * Always true, since this is the only delegate the adapter registers.
     */
    override fun isForViewType(items: List<InviteeItem>, position: Int) = true

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return PeopleToInviteViewHolder(parent.inflate(R.layout.list_item_people_to_invite))
    }

    /**
     * The cast holds because onCreateViewHolder only creates PeopleToInviteViewHolder. Payloads
     * are ignored, so the whole row is bound again.
     */
    override fun onBindViewHolder(items: List<InviteeItem>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        (holder as PeopleToInviteViewHolder).bind(items[position])
    }

    /**
     * Receives row clicks: onItemClicked for a tap on the whole row, onInviteClicked for the
     * action button.
     */
    interface PeopleToInviteCallback {

        fun onInviteClicked(userId: Int, resourceType: ResourceType, position: Int)

        fun onItemClicked(userId: Int)

    }

}
