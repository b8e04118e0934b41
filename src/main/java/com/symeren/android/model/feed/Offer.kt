/*
 * Mutable feed offer model in which stored fields back read-only views, paired getter/setter
 * properties and the interface overrides. Like state is split into two flags. localIsLiked drives
 * the icon and the direction of toggleLikeLabel, while liked drives requestType. Display strings
 * come from Android string resources and the count-formatting helpers.
 */
package com.symeren.android.model.feed

import android.content.Context
import com.symeren.android.R
import com.symeren.android.model.event.EventMarker
import com.symeren.android.model.notices.NoticeMarker
import com.symeren.android.model.place.Business as Place
import com.symeren.android.model.request.RequestType
import com.symeren.android.model.wallet.balance.BalanceEntry
import com.symeren.android.util.formatCountOrEmpty
import com.symeren.android.util.formatLikes

/**
 * As a data class, its equality and copy cover every constructor property, including the private
 * like flags and amount.
 */
data class Offer(
    var id: Int = 0,
    var name: String = "",
    var feedType: ResourceType = ResourceType.OFFER,
    var description: String = "",
    var type: String = "",
    var schedule: String = "",
    var isActive: Boolean = false,
    var coverUrl: String = "",
    var createdAt: Long = 0L,
    var shareUrl: String = "",
    var deal: String = "",
    var likesCount: Int = 0,
    var place: Place? = null,
    private var liked: Boolean = false,
    private var localIsLiked: Boolean = false,
    private var amount: Int = 0,
    var price: Int = 0,
    var commentsCount: Int = 0,
    var listOfTags: List<String> = ArrayList(),
    var hash: String = ""
) : EventMarker, FeedCounters, NoticeMarker, BalanceEntry {

    val rawId: Int get() = id

    val isOpen: Boolean get() = isActive

    override fun isPending(): Boolean = isActive

    val likesTotal: Int get() = likesCount

    val isLiked: Boolean get() = liked

    /**
     * isLocalLiked, localLikedState and setLiked all share this backing field, so any of them
     * changes what likeIconRes and toggleLikeLabel read.
     */
    var isLocalLiked: Boolean
        get() = localIsLiked
        set(value) {
            localIsLiked = value
        }

    override fun getLikeCount(): Int = commentsCount

    val commentsTotal: Int get() = commentsCount

    var likesCountRaw: Int
        get() = likesCount
        set(likesCount) {
            this.likesCount = likesCount
        }

    var likedState: Boolean
        get() = liked
        set(liked) {
            this.liked = liked
        }

    var localLikedState: Boolean
        get() = localIsLiked
        set(localLiked) {
            this.localIsLiked = localLiked
        }

    override fun setLiked(liked: Boolean) {
        localIsLiked = liked
    }

    override fun setFollowed(followed: Boolean) {
        liked = followed
    }

    override fun setCommentCount(count: Int) {
        likesCount = count
    }

    override fun setLikeCount(count: Int) {
        commentsCount = count
    }

    override fun getCommentCount(): Int = likesCount

    override fun getRating(): Int = id

    override fun getAmount(): Long = createdAt

    fun setAmount(amount: Int) {
        this.amount = amount
    }

    var commentsCountRaw: Int
        get() = commentsCount
        set(commentsCount) {
            this.commentsCount = commentsCount
        }

    val likeIconRes: Int get() =
        if (localIsLiked) R.drawable.ic_liked else R.drawable.ic_not_liked

    /**
     * The checks run in order. A closed offer shows the closed label even when it has a hash. An
     * open offer without a hash shows the get-offer label, and any other offer shows the QR label.
     */
    fun getActionLabel(context: Context): String = when {
        !isOpen -> context.getString(R.string.text_closed)
        hash.isEmpty() -> context.getString(R.string.text_get_offer)
        else -> context.getString(R.string.text_show_qr)
    }

    /**
     * This reads liked, not localIsLiked: a liked offer yields DISLIKE, otherwise LIKE.
     */
    val requestType: RequestType get() =
        if (isLiked) RequestType.DISLIKE else RequestType.LIKE

    fun toggleLikeLabel(context: Context): String {
        // The local flag decides the direction: with localIsLiked true and 5 likes the count
        // becomes 4, and with it false the count becomes 6. The flag itself is left unchanged, so
        // a second call without updating it moves the count the same way again.
        likesCount = if (localIsLiked) likesCount - 1 else likesCount + 1
        return formatLikesCount(context)
    }

    fun formatLikesCount(context: Context): String =
        likesCount.formatLikes(context)

    fun formatCommentsCount(context: Context): String =
        commentsCount.formatCountOrEmpty(context)
}
