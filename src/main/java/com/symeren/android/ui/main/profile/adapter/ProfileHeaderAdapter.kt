/*
 * Renders the profile header row of a profile list: avatar, name, one-line bio and three count
 * tiles. As an AdapterDelegate over an ArrayList<BaseModel>, it claims positions holding a
 * UserProfile, inflates the header layout and binds it in ProfileHeaderViewHolder. Binding stores
 * the profile in a holder field that the click listeners read when tapped, so taps act on the last
 * profile bound. Tile taps go out through ProfileHeaderActionCallback with the profile's userId.
 */
package com.symeren.android.ui.main.profile.adapter

import android.content.Context
import android.net.Uri
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.model.base2.BaseModel
import com.symeren.android.model.base2.UserProfile
import com.symeren.android.R
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate

class ProfileHeaderAdapter(val context: Context,
                           val profileHeaderActionCallback: ProfileHeaderActionCallback) : AdapterDelegate<ArrayList<BaseModel>> {

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val inflatedView = parent.inflate(R.layout.list_item_profile_header)
        return ProfileHeaderViewHolder(inflatedView)
    }

    override fun onBindViewHolder(list: ArrayList<BaseModel>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        (holder as ProfileHeaderViewHolder).bind(list, position)
    }

    override fun isForViewType(list: ArrayList<BaseModel>, position: Int): Boolean {
        return list[position] is UserProfile
    }

    /**
     * Receives the header's tile taps; each method gets the userId of the bound profile.
     */
    interface ProfileHeaderActionCallback {
        fun onPlacesClick(userId: Int)
        fun onFollowersClick(userId: Int)
        fun onFollowingClick(userId: Int)
    }

    inner class ProfileHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivAvatar = itemView.findViewById<SimpleDraweeView>(R.id.item_profile_header_iv)
        private val tvName = itemView.findViewById<TypefaceTextView>(R.id.item_profile_header_tv_name)
        private val tvDescription = itemView.findViewById<TypefaceTextView>(R.id.item_profile_header_tv_description)
        private val rlPlacesContainer = itemView.findViewById<RelativeLayout>(R.id.item_profile_header_places_container)
        private val rlFollowersContainer = itemView.findViewById<RelativeLayout>(R.id.item_profile_header_followers_container)
        private val rlFollowingContainer = itemView.findViewById<RelativeLayout>(R.id.item_profile_header_following_container)

        private val tvPlacesCount = itemView.findViewById<TypefaceTextView>(R.id.item_profile_header_places_value)
        private val tvFollowersCount = itemView.findViewById<TypefaceTextView>(R.id.item_profile_header_followers_value)
        private val tvFollowingCount = itemView.findViewById<TypefaceTextView>(R.id.item_profile_header_following_value)

        /**
         * Assigned at the start of bind and read by the listeners at click time, so a recycled
         * holder reports the profile it shows now.
         */
        private lateinit var header: UserProfile

        /**
         * Built once per holder and reused across binds, unlike the places listener, which is a
         * new lambda on each bind.
         */
        private val followersClickListener = View.OnClickListener {
            profileHeaderActionCallback.onFollowersClick(header.userId)
        }

        private val followingClickListener = View.OnClickListener {
            profileHeaderActionCallback.onFollowingClick(header.userId)
        }

        fun bind(list: ArrayList<BaseModel>, position: Int) {
            header = list[position] as UserProfile

            // isNullOrEmpty covers both a null and an empty path; the result picks the background
            // and overlay below.
            val isImageEmpty = header.avatarUrl.isNullOrEmpty()
            // Progressive rendering lets a progressive JPEG show at growing quality while it
            // downloads.
            val imageUri = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse("https://media.example/${header.avatarUrl}"))
                    .setProgressiveRenderingEnabled(true)
                    .build()

            // Without an avatar the gradient drawable is used, otherwise the rectangle drawable
            val hierarchy = GenericDraweeHierarchyBuilder(context.resources)
                    .setPlaceholderImage(R.drawable.ic_photo_placeholder, ScalingUtils.ScaleType.CENTER)
                    .setBackground(if (isImageEmpty) ContextCompat.getDrawable(context, R.drawable.bg_gradient) else null)
                    .setOverlay(if (isImageEmpty) null else ContextCompat.getDrawable(context, R.drawable.ic_rectangle))
                    .setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP)
                    .build()

            // Passing the current controller lets Fresco reuse it when the holder is recycled
            // instead of building a fresh one.
            val controller = Fresco.newDraweeControllerBuilder().setImageRequest(imageUri).setOldController(ivAvatar.controller).build()
            ivAvatar.controller = controller
            ivAvatar.hierarchy = hierarchy
            // Aspect ratio is width over height, so a 900 px wide avatar gets a height of 1000 px.
            ivAvatar.aspectRatio = 0.9f
            tvName.text = header.name
            tvDescription.text = header.bioOneLine

            // The three tiles show the profile's level, points and rank, in the places, followers
            // and following order.
            tvPlacesCount.text = header.level.toString()
            tvFollowersCount.text = header.points.toString()
            tvFollowingCount.text = header.rank.toString()
            // The places tile gets a listener for any count, including zero.
            rlPlacesContainer.setOnClickListener { profileHeaderActionCallback.onPlacesClick(header.userId) }
            // Containers with a zero count are not clickable
            rlFollowersContainer.setOnClickListener(if (header.points == 0) null else followersClickListener)
            // Passing null also clears a listener left from an earlier bind of this holder when
            // the value is now zero.
            rlFollowingContainer.setOnClickListener(if (header.rank == 0) null else followingClickListener)
        }
    }
}
