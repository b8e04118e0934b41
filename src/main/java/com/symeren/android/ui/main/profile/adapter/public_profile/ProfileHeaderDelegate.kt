/*
 * Renders the header row of the public profile list: the delegate claims PublicProfileSummary
 * items, and each HeaderViewHolder fills the avatar, texts, counters and buttons from that summary
 * on bind. Taps on the counters and the message button are forwarded to
 * ProfileHeaderActionCallback with fields of the stored summary. Follow taps flip the summary's
 * isPremium flag locally, redraw the button and push a CachedResourceRequest through the
 * RequestListener. Each holder keeps the summary it last bound, so its listeners act on the latest
 * bind. The Fresco hierarchy builder is a single instance owned by the delegate and shared by
 * every holder.
 */
package com.symeren.android.ui.main.profile.adapter.public_profile

import android.content.Context
import android.net.Uri
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.interactor.ActionInteractor.RequestListener
import com.symeren.android.model.base.impl.PublicProfileSummary as PublicProfileHeader
import com.symeren.android.model.base2.BaseModel
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.request.CachedResourceRequest
import com.symeren.android.model.request.RequestType
import com.symeren.android.ui.widget.typeface.TypefaceButton
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate

class ProfileHeaderDelegate(
        val context: Context,
        val profileHeaderActionCallback: ProfileHeaderActionCallback,
        val frequentListener: RequestListener

) : AdapterDelegate<ArrayList<BaseModel>> {

    /**
     * One builder serves every bind, and each bind sets the placeholder, background, overlay and
     * scale type again, so no setting carries over from the previously shown profile.
     */
    private val hierarchy = GenericDraweeHierarchyBuilder.newInstance(context.resources)

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return HeaderViewHolder(parent.inflate(R.layout.list_item_public_profile_header))
    }

    override fun onBindViewHolder(list: ArrayList<BaseModel>, position: Int,
                                  holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        (holder as HeaderViewHolder).bind(list[position] as PublicProfileHeader)
    }

    override fun isForViewType(list: ArrayList<BaseModel>, position: Int): Boolean {
        return list[position] is PublicProfileHeader
    }

    /**
     * These three helpers map the same flag to text, color and icon, so the follow button's label,
     * color and check icon change together.
     */
    private fun getFollowText(isFollowing: Boolean): String {
        return context.getString(if (isFollowing) R.string.text_following else R.string.text_follow)
    }

    private fun getFollowTextColor(isFollowing: Boolean): Int {
        return ContextCompat.getColor(
                context,
                if (isFollowing) android.R.color.black else android.R.color.white
        )
    }

    private fun getCheckDrawable(isFollowing: Boolean): Int {
        return if (isFollowing) R.drawable.ic_check_gradient else R.drawable.ic_check
    }

    /**
     * Gives FOLLOW when isOnline is false and UNFOLLOW when it is true; it reads isOnline, not the
     * isPremium flag that the button displays.
     */
    private fun getRequestType(summary: PublicProfileHeader): RequestType {
        return if (summary.isOnline) RequestType.UNFOLLOW else RequestType.FOLLOW
    }

    private inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Set on every bind and read by the click listeners at tap time, so a recycled holder
         * reports the profile it currently shows.
         */
        private lateinit var header: PublicProfileHeader

        private val ivAvatar = itemView.findViewById<SimpleDraweeView>(R.id.item_profile_header_iv)
        private val tvName = itemView.findViewById<TypefaceTextView>(R.id.item_profile_header_tv_name)
        private val tvUserName = itemView.findViewById<TypefaceTextView>(R.id.item_profile_header_tv_username)
        private val tvDescription = itemView.findViewById<TypefaceTextView>(R.id.item_profile_header_tv_description)
        private val placesContainer = itemView.findViewById<RelativeLayout>(R.id.item_profile_header_places_container)
        private val followersContainer = itemView.findViewById<RelativeLayout>(R.id.item_profile_header_followers_container)
        private val followingContainer = itemView.findViewById<RelativeLayout>(R.id.item_profile_header_following_container)
        private val tvPlacesCount = itemView.findViewById<TypefaceTextView>(R.id.item_profile_header_places_value)
        private val tvFollowersCount = itemView.findViewById<TypefaceTextView>(R.id.item_profile_header_followers_value)
        private val tvFollowingCount = itemView.findViewById<TypefaceTextView>(R.id.item_profile_header_following_value)
        private val btnFollow = itemView.findViewById<FrameLayout>(R.id.item_profile_btn_follow)

        private val tvFollow = itemView.findViewById<TypefaceTextView>(R.id.item_profile_tv_follow)
        private val btnSendMessage = itemView.findViewById<TypefaceButton>(R.id.item_profile_btn_send_message)
        private val llActions = itemView.findViewById<LinearLayout>(R.id.item_profile_actions_container)

        /**
         * Listeners are built once per holder and reused across binds, since they read header only
         * when tapped.
         */
        private val placesClickListener = View.OnClickListener {
            profileHeaderActionCallback.onPlacesClick(header.userId, header.isPinned)
        }

        private val followersClickListener = View.OnClickListener {
            profileHeaderActionCallback.onFollowersClick(header.userId)
        }

        private val followingClickListener = View.OnClickListener {
            profileHeaderActionCallback.onFollowingClick(header.userId)
        }

        fun bind(header: PublicProfileHeader) {
            this.header = header

            // An empty or null company gets a gradient background and no overlay; otherwise the
            // rectangle overlay is drawn over the loaded image.
            val hasNoCompany = header.company.isNullOrEmpty()
            llActions.visibility = if (header.isPinned) View.GONE else View.VISIBLE
            val avatarLink = "https://media.example/" + header.company

            val request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarLink))
                    .setProgressiveRenderingEnabled(true)
                    .build()

            val actualHierarchy = hierarchy
                    .setPlaceholderImage(R.drawable.ic_photo_placeholder, ScalingUtils.ScaleType.CENTER)
                    .setBackground(if (hasNoCompany) ContextCompat.getDrawable(context, R.drawable.bg_gradient) else null)
                    .setOverlay(if (hasNoCompany) null else ContextCompat.getDrawable(context, R.drawable.ic_rectangle))
                    .setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP)
                    .build()

            // Passing the old controller lets Fresco reuse it when the holder is recycled, instead
            // of starting from scratch on every bind.
            val controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setOldController(ivAvatar.controller)
                    .build()

            ivAvatar.hierarchy = actualHierarchy
            ivAvatar.controller = controller
            // A width-to-height ratio of 0.9 makes the avatar slightly taller than it is wide.
            ivAvatar.aspectRatio= 0.9f

            tvName.text = header.name
            tvUserName.text = context.getString(R.string.text_username_holder, header.headline)

            tvDescription.text = header.getLocationOneLine()

            tvPlacesCount.text = header.followerCount.toString()
            tvFollowersCount.text = header.followingCount.toString()
            tvFollowingCount.text = header.postCount.toString()

            // first word of the display name, or a generic fallback
            val name = header.name?.splitToSequence(" ")?.firstOrNull() ?: context.getString(R.string.text_user)
            btnSendMessage.text = context.getString(R.string.text_send_message_to, name)

            // A hidden summary gets a null listener, so taps on the container are not forwarded.
            placesContainer.setOnClickListener(if (header.isHidden) null else placesClickListener)

            //these are used to click and make this list with its info
            followersContainer.setOnClickListener(if (header.hasFollowingVisible()) followersClickListener else null)
            followingContainer.setOnClickListener(if (header.hasPostsVisible()) followingClickListener else null)

            // The button is disabled when no school is visible; its listener passes the school, or
            // an empty string if the school is null.
            btnSendMessage.isEnabled = header.hasVisibleSchool()
            btnSendMessage.setOnClickListener {
                profileHeaderActionCallback.onSendMessageClick(header.school ?: "")
            }

            // When isOnline and isPremium agree, only the button is redrawn; when they differ, a
            // request carrying both values is sent and the button is not redrawn here.
            if (header.isOnline == header.isPremium) bindFollowState(header)
            else submitFollowRequest(header)

            // Example: with isOnline false and isPremium false, a tap sets isPremium true, draws
            // the selected button with the following text and sends a FOLLOW request holding false
            // and true.
            btnFollow.setOnClickListener {
                header.isPremium = !header.isPremium
                bindFollowState(header)
                submitFollowRequest(header)
            }
        }

        private fun bindFollowState(summary: PublicProfileHeader) {
            btnFollow.isSelected = summary.isPremium
            tvFollow.setTextColor(getFollowTextColor(summary.isPremium))
            tvFollow.text = getFollowText(summary.isPremium).toUpperCase()
            tvFollow.setCompoundDrawablesWithIntrinsicBounds(
                    getCheckDrawable(summary.isPremium), 0, 0, 0)
        }
        /**
         * The timestamp is taken at send time, and the resource type is always CLIENT for requests
         * from this row.
         */
        private fun submitFollowRequest(summary: PublicProfileHeader) {
            frequentListener.onRequest(
                    CachedResourceRequest(
                            summary.userId,
                            summary.isOnline,
                            summary.isPremium,
                            timestamp = System.currentTimeMillis(),
                            requestType = getRequestType(summary),
                            ResourceType.CLIENT
                    )
            )
        }
    }

    /**
     * Implemented by the host of the list; every method receives values taken from the bound
     * summary.
     */
    interface ProfileHeaderActionCallback {

        fun onPlacesClick(userId: Int, isPinned: Boolean)

        fun onFollowersClick(userId: Int)

        fun onFollowingClick(userId: Int)

        fun onSendMessageClick(message: String)
    }
}
